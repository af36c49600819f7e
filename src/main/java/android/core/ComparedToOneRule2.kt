/*
 * Rates a numeric binding taken from the rule context's matched values against one, returning -1
 * when no binding exists.
 */
package android.core

import java.math.BigDecimal

class ComparedToOneRule2(val evaluator: Expression) : Rule() {
    override fun evaluate(v: Node, context: Context3): Int {
        val matched = context.matchedValues!!

        val result = evaluator.numericBinding(matched, "")
            ?: return -1

        // BigDecimal.compareTo ignores scale, so a value of 1.00 still yields 1.
        val cmp = result.compareTo(BigDecimal.ONE)

        return when {
            cmp < 0 -> 0
            cmp == 0 -> 1
            else -> 2
        }
    }
}
