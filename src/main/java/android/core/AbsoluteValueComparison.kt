package android.core

import java.math.BigDecimal

/**
 * Classifies the value of [calculator] relative to 1 when it lies outside [-1, 1].
 * Returns -1 when the value lies within [-1, 1] or cannot be evaluated.
 * Otherwise classifies the value as:
 *
 * - [0] < 1
 * - [1] = 1
 * - [2] > 1
 */
class AbsoluteValueComparison(val calculator: Expression) : Rule() {

    override fun evaluate(node: Node, context: Context3): Int {
        val cp = context.matchedValues!!

        // Values within [-1, 1] are not classified
        val absResult = calculator.numericBinding(cp, XorStringDecoder2.decodeXor(""))
            ?: return -1
        if (absResult.abs() <= BigDecimal.ONE) return -1

        // |calculator| > 1: classify the value against 1.
        val result = calculator.numericBinding(context.matchedValues, "")
            ?: return -1
        val cmp = result.compareTo(BigDecimal.ONE)
        return when {
            cmp < 0  -> 0
            cmp == 0 -> 1
            else     -> 2
        }
    }
}
