package android.core

/** The limit solver's rule that matches when the matched value is the limit variable itself (EquationSolver). */
class VariableMatcher : Comparator2() {
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val value = context.matchedValues!!.lookup("") ?: return -1
        return if (ExpressionHelper.isVariableNode(value.value) && ExpressionHelper.hasVariableNamed(value.value, context.substituteName!!)) 0 else -1
    }
}
