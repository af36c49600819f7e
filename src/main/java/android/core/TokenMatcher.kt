/*
 * Scores the node 0 when the looked-up match value passes checkWithinBounds, otherwise -1.
 */
package android.core

class TokenMatcher : Comparator2() {
    override fun evaluate(node: GameNode, matchContext: MatchFunctionContext): Int {
        val value = matchContext.matchedValues!!.lookup("")!!.value
        return if (NumberConverter2.checkWithinBounds(DecimalMath.EMPTY_LISTENER, value)) 0 else -1
    }
}
