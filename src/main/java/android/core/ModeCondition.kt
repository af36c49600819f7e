/*
 * Rule scoring the expression's computed mode: 0 only when its ordinal is 1, and -1 when the mode
 * is null or anything else.
 */
package android.core

class ModeCondition : Rule() {
    override fun evaluate(
        node: GameNode,
        match: MatchFunctionContext
    ): Int {
        val state =
            match.expression
                .computeMode()
        return if (
            state == null) {
            -1
        } else {
            when (
                state.ordinal
            ) {
                1 ->
                    0
                else ->
                    -1
            }
        }
    }
}
