/*
 * Rule giving 0 when ExpressionHelper reports the matched value as zero or one, else -1; null
 * bindings throw.
 */
package android.core

class PredicateMatcher : Rule() {
    override fun evaluate(node: Node, matchFunctionContext: MatchFunctionContext): Int {
        val value = matchFunctionContext.matchedValues!!.get("")!!.value
        return if (ExpressionHelper.isZero(value) || ExpressionHelper.isOne(value)) {
            0
        } else {
            -1
        }
    }
}
