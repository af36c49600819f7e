package android.core

/** The limit solver's rule that matches a matched value its request evaluates to plus or minus infinity (EquationSolver). */
class BoundaryRule(val source: EquationSolver) : Comparator2() {
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val result = source.evaluateMatched(context) ?: return -1
        return if (ExpressionHelper.isInfinity(result)) 0 else -1
    }
}
