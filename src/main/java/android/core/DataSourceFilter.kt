package android.core

/** The limit solver's rule that passes a matched value its request evaluates to a number (EquationSolver). */
class DataSourceFilter(val source: EquationSolver) : Comparator2() {
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val result = source.evaluateMatched(context) ?: return -1
        return if (ExpressionHelper.isNumberNode(result)) 0 else -1
    }
}
