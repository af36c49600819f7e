package android.core

// Maps the expression's state to a result code; -1 for a missing or any other state.
class EnumStatusCondition : Rule() {
    override fun evaluate(node: Node, context: Context3): Int {
        return when (context.expression.state) {
            State.FAILURE   -> 0
            State.SUCCESS   -> 1
            State.PENDING   -> 2
            else            -> -1
        }
    }
}
