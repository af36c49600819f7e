/*
 * Rule that resolves a value and returns 0, 1 or 2 as it is below, equal to or above one. An
 * unresolved value returns -1.
 */
package android.core

import java.math.BigDecimal

internal class ValueCompareCondition(private val operand: ValueResolver) : Rule() {

    override fun evaluate(node: GameNode, ctx: MatchFunctionContext): Int {
        val value = operand.resolve(ctx.matchedValues!!, "") ?: return -1
        return when (value.compareTo(BigDecimal.ONE)) {
            -1 -> 0
            0 -> 1
            else -> 2
        }
    }
}
