/*
 * Returns 0 when the bound value's magnitude is at least one, and -1 when it is smaller or
 * missing; for example -1 gives 0.
 */
package android.core

import java.math.BigDecimal

class WithinOneRule(val evaluator: Expression) : Rule() {
    override fun evaluate(v: Node, context: Context3): Int {
        val matched = context.matchedValues!!

        val lhsValue = evaluator.numericBinding(matched, Context3.decodeString(""))
        if (lhsValue == null) return -1

        val lhsAbs = lhsValue.abs()

        return if (lhsAbs.compareTo(BigDecimal.ONE) < 0) -1 else 0
    }
}
