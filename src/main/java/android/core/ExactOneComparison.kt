package android.core

import java.math.BigDecimal

/**
 * Compares the value of [calculator] with 1.
 *
 * Evaluates [calculator] with the matched values and classifies the result as:
 * - [0] < 1
 * - [1] = 1
 * - [2] > 1
 * - [-1] result is null (indeterminate)
 */
class ExactOneComparison(val calculator: Expression) : Rule() {

    override fun evaluate(node: Node, context: Context3): Int {
        val cp = context.matchedValues!!
        val result = calculator.numericBinding(cp, "") ?: return -1
        val cmp = result.compareTo(BigDecimal.ONE)
        return when {
            cmp < 0 -> 0
            cmp == 0 -> 1
            else -> 2
        }
    }
}
