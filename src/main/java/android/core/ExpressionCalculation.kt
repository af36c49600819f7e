/*
 * Evaluates an expression into a list of result pages and then simplifies each page into content
 * chunks. The result counts as automatically ready only for a plain entry with a finite number
 * page in the default dimension, where both the real and imaginary magnitudes stay below
 * Float.MAX_VALUE.
 */
package android.core

import java.math.BigDecimal

class ExpressionCalculation(
    root: GameNode,
    base: Dimension,
    private val mode: EntryKind
) :
    BaseEvaluator(root, base) {
    private val defaultSource = EvalMode.DEFAULT

    /**
     * A null fetch for any index aborts the build and returns null before the page list is set.
     * Resolved pages that are null are skipped, and an empty result is stored as null.
     */
    override fun buildPage(): GameNode? {
        val pages = ArrayList<GameNode>()
        for (i in 0 until BaseEvaluator.countPages(baseSource)) {
            val fetched = fetchPage(i, true, false) ?: return null
            val page = resolvePage(fetched)
            if (page != null) pages.add(page)
        }
        setPageList(if (pages.size > 0) pages else null)
        return ExpressionHelper.firstOfList(pages)
    }

    /**
     * Each check rejects a case that needs no automatic result. Infinity in the page or in the
     * source falls through to the range check alone, which skips the PLAIN-mode and number tests.
     */
    override fun computeReady(): Boolean {
        if (awaitPage() == null) return false
        val page = awaitPage() ?: return false
        if (ExpressionHelper.hasVariableNamed(page)) return false
        if (ExpressionHelper.isConstantLeaf(page)) return false
        if (getBase() != Dimension.DEFAULT) return false
        if (ExpressionHelper.isZeroValued(page)) return false
        if (ExpressionHelper.isLeafValue(page)) return false
        if (RootValue.isRootOf(getRequest(), baseSource)) return false
        if (ExpressionHelper.isInfinityNode(page)) return isInRange(awaitPage())
        if (ExpressionHelper.isInfinityNode(baseSource)) return isInRange(awaitPage())
        return mode == EntryKind.PLAIN && ExpressionHelper.isNumberNode(page) && isInRange(page)
    }

    /**
     * Needs BaseEditor.instance to be set and the page list to be loaded, because both are
     * dereferenced with `!!`.
     */
    override fun buildContentPage(): GameNode? {
        val c = BaseEditor.instance
        val simplifier = ExpressionSimplifier(c!!)
        simplifier.policy = EntryKind.DEFAULT
        simplifier.scope = Dictionary.LAST
        val chunks = ArrayList<GameNode>()
        for (r in getPageListLoaded()!!) {
            val expanded = simplifier.simplifyExpanded(r)
            chunks.add(expanded)
        }
        setChunks(chunks)
        return ExpressionHelper.firstOfList(chunks)
    }

    /**
     * A null node skips the invalid and unsupported checks and goes straight to the numeric value
     * checks. For example, a real magnitude of 1e39 fails here, since it is at or above about
     * 3.4e38.
     */
    private fun isInRange(node: GameNode?): Boolean {
        if (node != null) {
            if (ExpressionHelper.isInvalidNode(node) || ExpressionHelper.isUnsupportedNode(node)) {
                return false
            }
        }
        val v = ExpressionHelper.numberValueOf(node).abs()
        if (v.compareTo(MAX_VALUE) >= 0) return false
        if (ExpressionHelper.imaginaryValueOf(node).abs().compareTo(MAX_VALUE) < 0) return true
        return false
    }

    override fun getResultKind(): EvalMode {
        return defaultSource
    }

    override fun parseActions(e: String?): Array<Option> {
        return arrayOf(Option.DEFAULT)
    }

    override fun isAutoReady(): Boolean =
        true

    companion object {
        val MAX_VALUE: BigDecimal = BigDecimal.valueOf(Float.MAX_VALUE.toDouble())
    }
}
