/*
 * Classifies the value matched under an empty key. It returns -1 when that value is not a natural
 * number or has no numeric value, 0 for zero and 1 otherwise. Example: 5 gives 1.
 */
package android.core

import java.math.BigDecimal

class SignOperator(private val valueResolver: ValueResolver) : Comparator2() {

    override fun evaluate(node: GameNode, matchContext: MatchFunctionContext): Int {
        val matched: Environment? = matchContext.matchedValues
        // A missing matchedValues or a missing entry throws.
        val entry: KeyLookup? = matched!!.lookup("")
        val value: GameNode? = entry!!.getValue()
        if (!valueResolver.isNaturalNumber(value!!, true)) {
            return -1
        }
        val bigDecimal: BigDecimal? = ExpressionHelper.valueOfNumber(value)
        if (bigDecimal == null) {
            return -1
        }
        return if (bigDecimal.signum() == 0) {
            0
        } else 1
    }
}
