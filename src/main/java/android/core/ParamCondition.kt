/*
 * Rule scoring -1 when the matched "param" value contains a variable named by substituteName and 0
 * otherwise; a missing entry throws.
 */
package android.core

class ParamCondition : Rule() {
    override fun evaluate(
        node: GameNode,
        match: MatchFunctionContext
    ): Int {
        val expression =
            match.matchedValues!!
                .lookup(
                    "param"
                )!!
                .value
        return if (ExpressionHelper.hasVariableNamed(
                expression,
                match.substituteName!!
            )) {
            -1
        } else {
            0
        }
    }
}
