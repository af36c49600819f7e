/*
 * Ranks a match -1 when its looked-up value holds an INVALID operator at any depth, otherwise 0.
 */
package android.core

class ValueRankRule : RankRule() {
    override fun evaluate(
        node: Node,
        match: MatchContext
    ): Int {
        val value = match.matchedValues!!.lookup("")!!.value
        return when {
            Arithmetic2.hasTypeInDeep(value, arrayOf(Operator.INVALID)) -> -1
            else -> 0
        }
    }
}
