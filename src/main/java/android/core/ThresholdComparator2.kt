package android.core

import java.math.BigDecimal

/**
 * Match-function that returns the comparison of the matched numeric value
 * against **1** (less than, equal, greater than).
 */
class ThresholdComparator2(@JvmField val calculator: ValueResolver?) : Rule() {

    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val env = context.matchedValues!!
        val value = ValueResolver.resolve(calculator!!, env, "") ?: return -1
        return when (value.compareTo(BigDecimal.ONE)) {
            -1 -> 0
            0  -> 1
            else -> 2
        }
    }
}
