package android.core

// Returns -1 when the matched value is zero or negative, 0 otherwise (also when it has no decimal value)
class NonPositiveValueRule : Rule() {
    override fun evaluate(node: Node, context: MatchFunctionContext): Int {
        val decimal = Arithmetic.evaluateRatio(context.matchedValues!!.lookup("")!!.value)
        return if (decimal != null && decimal.signum() != 1) -1 else 0
    }
}
