package android.core

import java.math.BigDecimal

/**
 * Compares the value from [resolver] with 1.
 * Returns:
 *   -1 if the value could not be evaluated
 *   0 if it is < 1
 *   1 if it is == 1
 *   2 if it is > 1
 */
class CompareToOneRule(private val resolver: ValueResolver) : Comparator2() {
    override fun evaluate(node: GameNode, context: Context3): Int {
        val v = ValueResolver.evaluate(resolver, context.matchedValues!!, "")
        if (v == null) return -1
        val cmp = v.compareTo(BigDecimal.ONE)
        return when {
            cmp < 0 -> 0
            cmp == 0 -> 1
            else -> 2
        }
    }
}
