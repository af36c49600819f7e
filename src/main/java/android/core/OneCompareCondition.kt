/*
 * Maps how a resolved value compares with one to a code of 0, 1 or 2, or returns -1 when nothing
 * resolves.
 */
package android.core

class OneCompareCondition(val evaluator: ValueResolver) : Comparator2() {

    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val resolver = this@OneCompareCondition.evaluator
        val scope = context.matchedValues!!
        val dims = ValueResolver.resolve(resolver, scope, "")

        // No value: not applicable
        if (dims == null) return -1

        // BigDecimal.compareTo ignores scale, so 1.00 counts as equal to 1 and gives 1.
        return when (dims.compareTo(java.math.BigDecimal.ONE)) {
            -1 -> 0   // value < 1
            0  -> 1
            else -> 2  // value > 1
        }
    }
}
