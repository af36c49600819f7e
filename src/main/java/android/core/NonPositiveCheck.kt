/*
 * Rule that fails with -1 when the matched value evaluates to a ratio that is zero or negative.
 */
package android.core

internal class NonPositiveCheck : Rule() {

    override fun evaluate(node: GameNode, ctx: MatchFunctionContext): Int {
        val value = ctx.matchedValues!!.lookup("")!!.value
        // A null ratio, meaning the value could not be evaluated, is not rejected and yields 0.
        val ratio = ExpressionHelper.evaluateRatio(value)
        return if (ratio != null && ratio.signum() != 1) -1 else 0
    }
}
