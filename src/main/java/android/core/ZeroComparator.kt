/*
 * Match rule that scores the matched node 0 when NumberConverter2.isBetween accepts it and -1
 * otherwise.
 */
package android.core

class ZeroComparator : Rule() {
    override fun evaluate(pf: Node, context: MatchFunctionContext): Int {
        val decNode: ScopeCell = context.matchedValues!![""]!!
        val coeff: Node = decNode.getValue()
        if (NumberConverter2.isBetween(DecimalMath.EMPTY_LISTENER, coeff)) {
            return 0
        } else {
            return -1
        }
    }
}
