/*
 * Match rule that scores the matched node 0 when NumberConverter2.isBetween accepts it and -1
 * otherwise.
 */
package android.core

class EqualsZeroComparator : Rule() {
    override fun evaluate(pf: Node, context: MatchFunctionContext): Int {
        val radNode: ScopeCell = context.matchedValues!![""]!!
        val radExpr: Node = radNode.getValue()
        if (NumberConverter2.isBetween(DecimalMath.EMPTY_LISTENER, radExpr)) {
            return 0
        } else {
            return -1
        }
    }
}
