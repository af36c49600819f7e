/*
 * Turns a source expression into one statistic, picked by mode, and offers it as the page's
 * result. buildPage accepts only a Group that isSpecialNode approves, has at most two rows and
 * more than one column, is not composite and counts as one page. It then passes page 0 to the
 * FuzzyNumberOps method for the mode. computeReady and buildContentPage both depend on awaitPage
 * giving that result; buildContentPage simplifies it for display.
 */
package android.core

class ConversionResult(
    mode: ConversionType,
    source: GameNode,
    dimension: Dimension
) : Formula(source, dimension) {

    @JvmField
    val mode: ConversionType = mode
    @JvmField
    val category: EvalMode = EvalMode.CONVERSION

    override fun isAutoReady(): Boolean = true

    override fun parseActions(s: String?): Array<Category> {
        // Ignores s and always returns the same three categories.
        return arrayOf<Category>(Category.FIRST, Category.SECOND, Category.THIRD)
    }

    override fun computeReady(): Boolean {
        return awaitPage() != null
    }

    override fun buildPage() : GameNode? {
        val node : GameNode = baseSource().getOrNull() ?: return null
        val helper = ExpressionHelper.instance
        if (!helper.isSpecialNode(node)) {
            return null
        }
        val routines = node as Group
        // A Group with 3 or more rows is rejected; groups of 1 or 2 rows go on.
        if (routines.getRowCount() > 2) {
            return null
        }
        if (routines.getColumnCount(false) == 1) {
            return null
        }
        if (helper.isCompositeNode(baseSource())) {
            return null
        }
        try {
            // countPages counts a list's items, else one, so a source that is a list of two items
            // gives 2 and is rejected.
            if (Formula.fetchPage(baseSource()) != 1) {
                return null
            }
            val statisticValues = resultNode() ?: return null
            val ops = FuzzyNumberOps(request)
            // Used as an expression with no else branch, so the compiler requires every
            // ConversionType to map to one FuzzyNumberOps method here.
            return when (mode) {
                ConversionType.SUM      -> ops.computeSum(statisticValues)
                ConversionType.MEAN     -> ops.computeMean(statisticValues)
                ConversionType.COUNT    -> ops.computeCount(statisticValues)
                ConversionType.MOMENT   -> ops.computeMoment(statisticValues)
                ConversionType.SCALED   -> ops.computeScaled(statisticValues)
                ConversionType.FRACTION -> ops.computeFraction(statisticValues)
            }
        } catch (ex: CalcException) {
            return null
        }
    }

    override fun buildContentPage(): GameNode? {
        return try {
            // Only CalcException is caught, so a missing editor mode or session throws out of this
            // method through the !! checks.
            val editor = BaseEditor.current.getMode()
            val simplifier = ExpressionSimplifier(
                request, loader,
                EntryKind.PRETTY, Dictionary.DEFAULT, Reduction.DEFAULT, editor!!.getFocus()!!.getCursor()
            )
            simplifier.simplifyExpanded(awaitPage()!!)
        } catch (ex: CalcException) {
            null
        }
    }

    override fun buildSubtitle(): String {
        // Joins the result kind's name, which is always CONVERSION, with the mode's name.
        return getResultKind().name + "" + mode.name
    }

    fun resultNode() : GameNode? {
        return getPageOrLoad(0, true, false)
    }

    /**
     * True only when page 0 exists, passes isSpecialNode and has exactly two rows; a null page
     * gives false.
     */
    fun isPairResult(): Boolean {
        val node: GameNode? = resultNode() // may be a non-Group
        return node != null
                && ExpressionHelper.instance.isSpecialNode(node)
                && (node as Group).getRowCount() == 2
    }

    override fun getResultKind(): EvalMode {
        return category
    }

    val previousResult: ConversionType
        get() = mode
}

/** The source expression the page works on (Formula.baseNode). */
private fun Formula.baseSource(): Node = baseNode

/** The node itself (the source is always there). */
private fun Node.getOrNull(): Node? = this

/** How many values a source holds (Formula.countPages): the items of a list, else one. */
private fun Formula.Companion.fetchPage(source: Node): Int = countPages(source)

/** The page's value at [index] (Formula.fetchPage). */
private fun Formula.getPageOrLoad(index: Int, allowRuntime: Boolean, convert: Boolean): Node? =
    fetchPage(index, allowRuntime, convert)

/** The editor's session (getCursor). */
private fun BaseEditor.getFocus(): Session? = getCursor()

/** The session's angle alignment (status). */
private fun Session.getCursor(): Alignment = status
