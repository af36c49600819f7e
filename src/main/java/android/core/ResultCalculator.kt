/*
 * Produces one result per variable of an expression. buildPage fetches the first item and returns
 * no page for non-g directions and for the cases ExpressionHelper flags. Otherwise it stores
 * derivativeAt for each collected variable as the page list. buildContentPage simplifies that list
 * into chunks, and computeAll pairs each derivative with a substitution over firstItem for its
 * variable. names, firstItem and the page list stay index-aligned, so both later steps need
 * buildPage to have produced a list first.
 */
package android.core

class ResultCalculator(input: GameNode, mode: Direction) : BaseEvaluator(input, mode) {
    private var differentiator: ExpressionDifferentiator? = null
    private var names: MutableList<String>? = null
    private var firstItem: GameNode? = null
    /**
     * A fixed mode, returned by getResultKind on every call.
     */
    private val resultMode = EvalMode.H

    override fun getResultKind(): EvalMode {
        return resultMode
    }

    override fun parseActions(format: String?): Array<Category> {
        return arrayOf(Category.d, Category.m, Category.HiPER)
    }

    override fun isAutoReady(): Boolean {
        return true
    }

    override fun computeReady(): Boolean {
        // Ready once awaitPage yields a page.
        return awaitPage() != null
    }

    override fun buildPage(): GameNode? {
        firstItem = fetchPage(0, false, false)
        if (firstItem == null) return null
        // Only the g direction is handled; any other loader gives no page.
        if (loader != Direction.g) return null
        if (ExpressionHelper.hasNumericValue(firstItem!!)) return null
        if (ExpressionHelper.isSimpleTerm(firstItem)) return null
        if (ExpressionHelper.evaluateRatio(firstItem) != null) return null
        if (ExpressionHelper.isDefinitionReferenceZero(getBaseSource())) return null
        names = ExpressionHelper.collectVariables(firstItem, false).toMutableList()
        var limit = names!!.size
        // An expression without variables gives no page.
        if (limit == 0) return null
        // Must run before the loop, which dereferences the differentiator.
        runLoad()
        val evaluated = ArrayList<GameNode>()
        var i = 0
        // A failing variable is removed, and i steps back while limit shrinks, so names stays
        // aligned with evaluated. E.g. names [x, y, z] where y fails end as [x, z] with two
        // derivatives.
        while (i < limit) {
            val name = names!![i]
            try {
                evaluated.add(differentiator!!.derivativeAt(firstItem!!, name))
            } catch (e: CalcException) {
                // Variables that cannot be evaluated are dropped from the list
                names!!.removeAt(i)
                i--
                limit--
            }
            i++
        }
        // If every variable failed, there is no page.
        if (limit == 0) return null
        setPageList(evaluated)
        return evaluated[0]
    }

    /**
     * Simplifies each derivative, in order, with the same settings and returns the first; it needs
     * the non-empty list from buildPage.
     */
    override fun buildContentPage(): GameNode? {
        val simplified = ArrayList<GameNode>()
        val items = getPageListLoaded()!!
        val simplifier = ExpressionSimplifier(
            getRequest(),
            Direction.g,
            EntryKind.g,
            Dictionary.L,
            DefaultFlags.HiPER,
            Alignment.m
        )
        for (item in items) {
            simplified.add(simplifier.simplifyExpanded(item))
        }
        setChunks(simplified)
        return simplified[0]
    }

    /** The derivatives by each variable, simplified once the content is loaded (one result row each). */
    fun getItems(): List<GameNode> = getChunkList() ?: getPageListLoaded() ?: emptyList()

    fun computeAll(): MutableList<GameNode?> {
        val simplifier = ExpressionSimplifier(
            getRequest(),
            Direction.g,
            EntryKind.g,
            Dictionary.L,
            DefaultFlags.HiPER,
            Alignment.m
        )
        var i = 0
        val output = ArrayList<GameNode?>()
        for (evaluated in getPageListLoaded()!!) {
            // Indexing names in step with the page list depends on the removals in buildPage
            // keeping both aligned.
            val name = names!![i++]
            val lower = PlaceholderNode()
            val upper = PlaceholderNode()
            // Two fresh placeholders fill the open slots of the substitution over firstItem for
            // this variable.
            val substituted = ExpressionHelper.buildSubstitution(
                Operator.dB,
                lower,
                upper,
                firstItem!!,
                ExpressionHelper.variableOf(name)
            )
            output.add(
                simplifier.simplifyExpanded(
                    ExpressionHelper.buildOperatorNode(Operator.vA, substituted, evaluated)
                )
            )
        }
        return output
    }

    private fun runLoad() {
        // The differentiator is built from a fresh evaluator with AngleUnit.L and EvalFlags.m only
        // when evaluator is null.
        if (evaluator == null) {
            val base = Evaluator.refresh().createEvaluator(
                AngleUnit.L, EvalFlags.m
            )
            differentiator = ExpressionDifferentiator(base)
        }
    }
}
