package android.core

/** Series check of ValueResolver's table: applies where the bound value is a finite number. */
class BoundedValueRule(val evaluator: ValueResolver) : Rule() {
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val value = evaluator.numericBinding(context.matchedValues!!, "") ?: return -1
        return if (BigRealMath.util.isFiniteValue(value)) 0 else -1
    }
}
