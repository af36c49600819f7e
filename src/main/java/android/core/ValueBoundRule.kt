package android.core

/** Series check of ValueResolver's table: applies where the bound value evaluates to a number. */
class ValueBoundRule(val evaluator: ValueResolver) : Rule() {
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int =
        if (evaluator.numericBinding(context.matchedValues!!, "") != null) 0 else -1
}
