package android.core

// Returns 0 when the matched expression is in the secondary state, -1 otherwise
class SecondConditionAction : Rule() {
    override fun check(node: Node?, context: MatchFunctionContext): Int {
        return if (context.expression.state === State.SECONDARY) 0 else -1
    }
}
