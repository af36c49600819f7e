/*
 * Builds the roots result page for a base expression, but only when the loader is DECIMAL and
 * ResultValidator accepts the request and source. buildPage derives an exact request with the
 * default angle unit. It turns on verbose output when RootAnalyzer reports extra detail, then
 * evaluates either the analyzed root or the base source. Elements with nested types are
 * simplified, the list is stored, and its first element is returned. computeReady and
 * buildContentPage both go through awaitPage.
 */
package android.core

import android.core.RootDetailInfo

class RootValue(node: GameNode, nBase: Direction) : BaseEvaluator(node, nBase) {
    private val base: EvalMode = EvalMode.ROOTS

    override fun isAutoReady(): Boolean = true

    override fun getResultKind(): EvalMode = base

    override fun parseActions(s: String?): Array<Option> =
        arrayOf(Option.PRIMARY, Option.SECONDARY)

    override fun buildPage(): GameNode? {
        if (loader != Direction.DECIMAL) return null
        if (!isValueInRange(getRequest(), getBaseSource())) return null

        val request = getRequest().derive(AngleUnit.DEFAULT, EvalFlags.DEFAULT)
        request.setExact(true)
        val lookup: RootDetailInfo? = RootDetailLookup.lookup(getBaseSource())
        if (lookup != null && lookup.hasExtra()) {
            request.setVerbose(true)
        }

        // Uses the analyzed root when RootAnalyzer finds one; otherwise it uses the whole base
        // source.
        val input = lookup?.getRoot() ?: getBaseSource()
        val resolved = request.evaluateList(input)

        if (resolved != null) {
            val notifyList = resolved.toMutableList()
            var i = 0
            val size = notifyList.size
            // Replaces elements in place; the list size never changes, so every index stays valid.
            while (i < size) {
                if (ExpressionHelper.hasNestedType(notifyList[i])) {
                    notifyList[i] = ExpressionHelper.simplifyNode(notifyList[i])
                }
                i++
            }
            setPageList(notifyList)
            return ExpressionHelper.firstOfList(notifyList)
        }
        return null
    }

    override fun computeReady(): Boolean = awaitPage() != null

    override fun buildContentPage(): GameNode? {
        setChunks(getPageListLoaded())
        return awaitPage()
    }

    /** Whether the root page applies: [ResultValidator]'s check under the name this class calls. */
    private fun isValueInRange(calculator: Evaluator, node: GameNode?): Boolean =
        ResultValidator().isValueInRange(calculator, node)

    companion object {
    }
}

/** The root found in an expression, for [RootValue]: [RootAnalyzer.getRootDetail] under the name RootValue calls. */
private object RootDetailLookup {
    fun lookup(node: GameNode): RootDetailInfo? = RootAnalyzer().getRootDetail(node)
}
