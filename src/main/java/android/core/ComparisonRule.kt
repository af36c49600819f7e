/*
 * Compares a resolved value x with y plus a bound from BigRealMath, returning 0, 1 or 2 when x is
 * below, equal to or above it, and -1 if either value fails to resolve.
 */
package android.core

class ComparisonRule(
    val operand: ValueResolver
) : Comparator2() {

    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        // Resolve numeric operands
        val x = operand.resolve(context.matchedValues!!, "") ?: return -1
        val y = operand.resolve(context.matchedValues, "") ?: return -1

        // Compare x against a bound derived from y
        val bounded = operand.calculator.math.add(BigRealMath.util.getYBound(), y)
        val diff = x.compareTo(bounded)

        return when {
            diff < 0 -> 0
            diff == 0 -> 1
            else -> 2
        }
    }
}
