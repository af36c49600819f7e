/*
 * Returns 1 when the matched value evaluates to a negative ratio, and 0 when it is non-negative or
 * has no ratio.
 */
package android.core

class NegativeValueRule2 : Comparator2() {
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val n = ExpressionHelper.evaluateRatio(context.matchedValues!!.find("")!!.value)
        if (n != null && n.signum() < 0)
            return 1
        return 0
    }
}
