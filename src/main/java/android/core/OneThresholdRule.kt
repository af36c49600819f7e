/*
 * Compares a resolved value with one, returning -1 if it cannot be resolved, 0 when it is below
 * one, and 1 or 2 when it is equal or above.
 */
package android.core

import java.math.BigDecimal

class OneThresholdRule(
    val operand: ValueResolver
) : Comparator2() {

    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        // Resolve numeric operand
        val x = operand.resolve(context.matchedValues!!, "") ?: return -1

        // Compare against 1
        val cmp = x.compareTo(BigDecimal.ONE)

        // Values below one return before any binding, so only values of one or more write the dot
        // bound into matchedValues.
        if (cmp < 0) return 0 // x < 1

        // Bind the value for x >= 1
        val dot = ExpressionHelper.numberFromDecimal(BigRealMath.util.getDotBound())
        context.matchedValues[RuleStrings.decode("")] = dot

        return when {
            cmp == 0 -> 1 // x == 1
            else -> 2 // x > 1
        }
    }
}
