package android.core

// Returns 0 when the matched expression is in the secondary state, -1 otherwise
class SecondConditionAction : Rule() {
    override fun evaluate(node: Node, context: MatchFunctionContext): Int {
        return if (context.expression.state === State.SECONDARY) 0 else -1
    }
}
