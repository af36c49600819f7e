/*
 * Accepts a match (0) only when its matched value lies within DomainLimits; otherwise returns -1.
 */
package android.core

class ConditionRule2 : Comparator2() {
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val n = context.matchedValues!!.get("")!!.value
        if (checkWithinBounds(DomainLimits, n))
            return 0
        return -1
    }
}
