/*
 * Restricts a formula result to what the target number base can hold. buildPage fetches and
 * resolves a page and returns it only when every numeric leaf lies strictly inside the range
 * computed for base. isInBaseRange derives that range from AppSettings2 and BigRealMath, using a
 * separate panel-driven path for Direction.g. computeReady requires a non-empty first child and an
 * available page. handleAction turns action d into a simplified entry in the base editor session.
 */
package android.core

import java.math.BigDecimal

/**
 * Condition that checks that every number of the result fits the range of a target number base.
 */
class NBaseCondition(node: GameNode, nBase: Direction, @JvmField val base: Direction) : Formula(node, nBase) {

    @JvmField
    val nodeType: EvalMode = EvalMode.O

    fun isInBaseRange(decimal: BigDecimal?, nBase: Direction): Boolean {
        val settings = AppSettings2.settings
        val arith = BigRealMath.getUtil()
        // The fallback flag changes the digit and precision counts fetched for every base.
        val fallback = BaseMenuProvider.isFallbackEnabled()

        val upperBound: BigDecimal
        val lowerBound: BigDecimal

        // For Direction.g, the upper bound is the panel's decimal value scaled by that base's
        // digit count and precision, and the lower bound is its negation. Any other base takes its
        // upper bound from rangeFor and its lower bound from offsetValue, both under the
        // auto-expand setting.
        if (nBase == Direction.g) {
            val panel = BaseMenuProvider.createPanel(settings.getInputMode()!!, settings.getIdent(), false)!!
            val panelValue = panel.getDecimalValue()
            upperBound = arith.scaleRange(panelValue, settings.digitsFor(Direction.g, fallback), settings.precisionFor(Direction.g, fallback))
            lowerBound = arith.negate2(upperBound)
        } else {
            val autoExpand = settings.isAutoExpand()
            upperBound = arith.rangeFor(nBase, settings.digitsFor(nBase, fallback), autoExpand)
            lowerBound = arith.offsetValue(upperBound, autoExpand)
        }
        // Both comparisons are strict, so a value equal to either bound is rejected. A null
        // decimal throws.
        return decimal!!.compareTo(lowerBound) > 0 && decimal.compareTo(upperBound) < 0
    }

    /**
     * Simplifies the awaited page in expanded form under the target base; awaitPage must not
     * return null here.
     */
    override fun buildContentPage(): GameNode? {
        val fmt = ExpressionSimplifier(getRequest(), base, EntryKind.HiPER, Dictionary.L, DefaultFlags.HiPER)
        return fmt.simplifyExpanded(awaitPage()!!)
    }

    /**
     * Ready only with a non-empty first child and an available page. When the number base is
     * Direction.g, it also needs some editable number whose own type is not g.
     */
    override fun computeReady(): Boolean {
        val first = getBaseSource().getFirstChild() ?: return false
        if (ExpressionHelper.isEmptyNode(first)) return false
        if (awaitPage() == null) return false
        if (getNBase() != Direction.g) return true
        return containsNonBaseNode(getBaseSource())
    }

    override fun handleAction(action: Category, angle: EntryKind?, ordering: Dictionary?, target: String?): Boolean {
        // Action d simplifies the loaded page, clears the editor session, applies the result there
        // in the target base, and then marks the session dirty. Any other action goes to Formula.
        if (action == Category.d) {
            val session = BaseEditor.getMode()!!
            val fmt = ExpressionSimplifier(session)
            val simple = fmt.simplifyExpression(getLoadedPage()!!)
            session.onReset()
            session.apply(simple, base, angle, ordering, true, false)
            session.setDirty(true)
            return true
        }
        return super.handleAction(action, angle, ordering, target)
    }

    /**
     * Number nodes are range-checked. Any other node passes only if all its children pass, so a
     * non-number leaf with no children passes.
     */
    fun allDigitsInBase(node: GameNode?, nBase: Direction): Boolean {
        if (ExpressionHelper.isNumberNode(node)) {
            return isInBaseRange(ExpressionHelper.numericValue(node!!), nBase)
        }
        val childCount = node!!.getChildCount()
        for (i in 0 until childCount) {
            if (!allDigitsInBase(node.getChild(i), nBase)) return false
        }
        return true
    }

    /**
     * Searches depth-first and stops at the first EditableNumber whose type is not Direction.g.
     * Nodes below an EditableNumber are never searched.
     */
    fun containsNonBaseNode(node: GameNode?): Boolean {
        if (node is EditableNumber) {
            return (node.getBuffer()!!.getNumberType() != Direction.g)
        }
        val childCount = node!!.getChildCount()
        for (i in 0 until childCount) {
            if (containsNonBaseNode(node.getChild(i))) return true
        }
        return false
    }

    /**
     * A null from either step, or any number outside the range, yields null, so a page is produced
     * only when it fits base.
     */
    override fun buildPage(): GameNode? {
        val fetched = fetchPage(0, false, false) ?: return null
        val resolved = resolvePage(fetched) ?: return null
        if (!allDigitsInBase(resolved, base)) return null
        return resolved
    }

    /**
     * Joins the result kind's name and base's name with nothing between them.
     */
    override fun getStateName(): String = getResultKind().name + "" + base.name
    override fun isAutoReady(): Boolean = true
    override fun getResultKind(): EvalMode = nodeType
    /**
     * Returns the same three actions for any s.
     */
    override fun parseActions(s: String?): Array<Category> = arrayOf(Category.d, Category.m, Category.HiPER)
}
