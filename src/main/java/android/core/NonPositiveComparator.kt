/*
 * Match rule returning -1 when the matched coefficient evaluates to a zero or negative ratio, and
 * 0 when it is positive or can't be evaluated.
 */
package android.core

import java.math.BigDecimal

class NonPositiveComparator : Rule() {
    override fun evaluate(pf: Node, context: MatchFunctionContext): Int {
        val decNode: ScopeCell = context.matchedValues!![""]!!
        val coeff: Node = decNode.getValue()
        val coeffVal: BigDecimal? = Arithmetic2.evaluateRatio(coeff)
        return if (coeffVal != null && coeffVal.signum() != 1) -1 else 0
    }
}
