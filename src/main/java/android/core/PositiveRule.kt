/*
 * Accepts (0) only when the matched value is one or numerically equals negative one; otherwise
 * returns -1.
 */
package android.core

class PositiveRule : Comparator2() {
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val x = context.matchedValues!!.get("")!!.value

        if (ExpressionHelper.isOne(x) || ExpressionHelper.hasNumericValue(x, DecimalMath.getNegOne()))
            return 0
        return -1
    }
}
