/*
 * Maps how a resolved value compares with BigRealMath's tiny epsilon to 0, 1 or 2, or returns -1
 * when nothing resolves.
 */
package android.core

class ZeroCompareCondition(val evaluator: ValueResolver) : Comparator2() {

    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val resolver = this@ZeroCompareCondition.evaluator
        val scope = context.matchedValues!!
        val dims = ValueResolver.resolve(resolver, scope, "")

        // No value: not applicable
        if (dims == null) return -1

        // Only a value numerically equal to the epsilon, with scale ignored, gives 1.
        return when (dims.compareTo(BigRealMath.util.tinyEpsilon())) {
            -1 -> 0   // value < epsilon
            0  -> 1
            else -> 2  // value > epsilon
        }
    }
}
