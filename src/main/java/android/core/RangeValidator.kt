/*
 * Scores a match by resolving a decimal from the matched values: 0 when its magnitude is at least
 * one, otherwise -1.
 */
package android.core

import java.math.BigDecimal

class RangeValidator(
    private val evaluator: ValueResolver,
) : Comparator2() {
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val range = evaluator.resolve(context.matchedValues!!, KeyStrings.decodeString(""))
            ?: return -1
        return if (range.abs() >= BigDecimal.ONE) 0 else -1
    }
}
