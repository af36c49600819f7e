/*
 * Rule returning 0 when NodeMatcher accepts the matched value as NodeKind.EXPECTED, otherwise -1;
 * null bindings throw.
 */
package android.core

class LeftOperandMatcher : Rule() {
    override fun evaluate(node: Node, matchFunctionContext: MatchFunctionContext): Int {
        val value = matchFunctionContext.matchedValues!!.get("")!!.value
        return if (NodeMatcher.matches(NodeKind.EXPECTED, value)) {
            0
        } else {
            -1
        }
    }
}
