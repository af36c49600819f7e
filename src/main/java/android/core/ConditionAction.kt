package android.core

// Returns 0 when the matched expression is in the normal state, -1 otherwise
class ConditionAction : Rule() {
    override fun evaluate(node: Node, context: MatchFunctionContext): Int {
        return if (context.expression.state === State.NORMAL) 0 else -1
    }
}
