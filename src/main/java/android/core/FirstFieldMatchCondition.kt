/*
 * Rule that returns 0 when the matched value passes NodeMatcher's SELECT check, else -1.
 */
package android.core

internal class FirstFieldMatchCondition : Rule() {

    override fun evaluate(node: GameNode, ctx: MatchFunctionContext): Int {
        val value = ctx.matchedValues!!.lookup("")!!.value
        // The lookup result and the matched-values map are both asserted non-null, so a missing
        // entry throws instead of returning -1.
        return if (NodeMatcher.matches(CalcDefaults.Result.SELECT, value)) 0 else -1
    }
}
