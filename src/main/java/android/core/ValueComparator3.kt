package android.core

import java.math.BigDecimal

class ValueComparator3(private val evaluator: Expression) : Rule() {
    override fun evaluate(root: Node, context: Context3): Int {
        // 0, 1 or 2 when the value is below, equal to or above one; -1 when it cannot be evaluated.
        val values = context.matchedValues!!
        if (!evaluator.bindingAbsBetween(values, BigDecimal.ZERO, Arithmetic.util.getDefaultBound())) {
            return -1
        }
        return evaluator.numericBinding(context.matchedValues, "")?.let { left ->
            return when {
                left < BigDecimal.ONE -> 0
                left.compareTo(BigDecimal.ONE) == 0 -> 1
                else -> 2
            }
        } ?: -1
    }

}
