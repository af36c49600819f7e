/*
 * Solves an expression for its single variable and then simplifies the solution. buildPage
 * converts the source in exact mode, solves it and turns the resulting intervals back into an
 * expression. buildContentPage expands the result of awaitPage. A calculation error makes either
 * stage return null, and readiness depends on awaitPage producing a page.
 */
package android.core

internal class DictionaryResolver(node: GameNode, nBase: Direction) :
    BaseEvaluator(node, nBase) {
    private val kind: EvalMode = EvalMode.DEFAULT
    override fun buildPage(): GameNode? {
        val variables = ExpressionHelper.collectVariables(baseSource, false)
        // No variable, several variables or any placeholder all yield null without attempting a
        // solve.
        if (variables.size != 1 || ExpressionHelper.hasPlaceholderOf(baseSource, true)) {
            return null
        }
        return try {
            val req = request
            val converter = Lookup(req)
            converter.exactMode = true
            val baseMatrix = converter.convertExpression(baseSource)
            val solver = ExpressionSolver(req)
            solver.setSimplifyOutput(true)
            // When the solver returns no intervals, the page is null.
            val intervals = solver.solveExpression(baseMatrix, variables[0])
            if (intervals == null) {
                null
            } else {
                IntervalSolver(req).toExpression(intervals, variables[0])
            }
        } catch (e: CalcException) {
            null
        }
    }

    override fun buildContentPage(): GameNode? {
        try {
            val baseExpr = awaitPage()!!
            val flattener =
                ExpressionSimplifier(
                    request,
                    loader,
                        EntryKind.DEFAULT, Dictionary.DEFAULT,
                    DefaultFlags.getInstance(),
                    BaseEditor
                            .getMode()!!
                            .getCursor()!!
                            .status,
                )
            return flattener.simplifyExpanded(baseExpr)
        } catch (e: CalcException) {
            return null
        }
    }

    override fun computeReady(): Boolean {
        return awaitPage() != null
    }

    override fun getResultKind(): EvalMode {
        return kind
    }

    /**
     * Offers the same two categories whatever string is given.
     */
    override fun parseActions(STRING: String?): Array<Category> {
        return arrayOf<Category>(Category.FIRST, Category.SECOND)
    }

    override fun isAutoReady(): Boolean {
        return true
    }
}
