/*
 * Offers a result that can be re-expressed step by step. buildPage gathers candidate pages from
 * the source's children, and computeReady checks that at least one candidate applies under the
 * ordering. buildContentPage then sends every page through an ActionBuilder at the current offset,
 * which is passed as the precision. advance shifts that offset, but only when every page
 * transforms at the new value. Choosing Option.k turns on editing mode, which swaps in its own
 * evaluator and formatter and rebuilds the pages.
 */
package android.core

import java.util.ArrayList

/**
 * The ordering picks both the transformation and the step size. A set enforceCheck makes
 * canApplyAt reject candidates that match a linked evaluator's output at the same index.
 */
open class SelectionCursor(
    val node: GameNode,
    @get:JvmName("directionValue") protected val direction: Direction,
    val mode: Ordering,
    private val enforceCheck: Boolean,
    val callback: State
) : BaseEvaluator(node, direction) {

    /** A page made with a rule category and an angle alignment: the ordering and state of the same names. */
    constructor(node: GameNode, direction: Direction, category: RuleCategory, enforceCheck: Boolean, alignment: Alignment) :
        this(node, direction, Ordering.valueOf(category.name), enforceCheck,
            State.entries.firstOrNull { it.name == alignment.name } ?: State.DEFAULT)

    /**
     * Only loadPageSafely sets this, and only while editing. Once set, it replaces the shared
     * DecimalFormatter in getFilter and in every transform, and makes Option.m show the formatted
     * page as the editor title.
     */
    private var style: DecimalFormatter? = null
    var policy: EntryKind = EntryKind.HiPER

    fun setAngleMode(mode: EntryKind) {
        policy = mode
    }
    /**
     * Net shift kept by advance and passed to transform as the precision. peekNode keeps it within
     * -15..15; for example, three forward steps in mode g give 9.
     */
    private var offset = 0
    private var editing = false
    /**
     * While set, this overrides the inherited evaluator everywhere, including in transform.
     */
    private var cachedContext: Evaluator? = null
    /**
     * Holds the pages from the last successful buildPage. It is null before that runs or after a
     * CalcException, and then computeReady is false.
     */
    private var candidatePages: List<GameNode>? = null

    override fun getResultKind() = EvalMode.v
    override fun getFilter() = style ?: DecimalFormatter.getInstance()
    override fun getStateName() = getResultKind().name + "" + mode.name
    override fun isAutoReady() = true

    override val evaluator: Evaluator
        get() {
            val context = cachedContext
            if (context != null) return context
            return super.evaluator
        }

    /**
     * Requires loader Direction.g, a first operand that is not terminal, a source node and already
     * built candidates, at least one of which passes canApplyAt at its own index.
     */
    override fun computeReady(): Boolean {
        if (loader !== Direction.g) return false
        val operand = fetchPage(0, false, true) ?: return false
        if (ExpressionHelper.isTerminal(operand)) return false
        if (sourceNode == null) return false
        val candidates = candidatePages ?: return false
        var i = 0
        for (page in candidates) {
            if (canApplyAt(page, i)) return true
            i++
        }
        return false
    }

    override fun buildPage(): GameNode? {
        if (baseSource.children == null) return null
        if (ExpressionHelper.isValid(baseSource.children) && mode !== Ordering.L) return null
        if (ExpressionHelper.isOperatorNode(baseSource) &&
            (baseSource as GroupNode2).mode === Operator.hd) return null
        return try {
            // In editing mode the source is marked dirty and given a fresh history bound to the
            // current evaluator, and its children become the pages. Otherwise each child is
            // fetched and mapped with toPage, dropping null results.
            val node = if (editing) {
                val history = History(null)
                history.setEvaluator(evaluator)
                val target = baseSource
                target.advanceWith(true)
                target.setHistory(history)
                target.children
            } else {
                val nodes = ArrayList<GameNode>()
                val n = BaseEvaluator.countChildren(baseSource)
                for (i in 0 until n) {
                    val item = toPage(fetchPage(i, false, true))
                    if (item != null) nodes.add(item)
                }
                nodes
            }
            // An empty list counts as none. In that case an existing pageList is returned as is,
            // and candidatePages keeps its previous value.
            val result = node?.takeUnless { l -> l.size == 0 }
            if (result == null && pageList != null) return ExpressionHelper.unwrap(pageList)
            candidatePages = result
            ExpressionHelper.unwrap(result)
        } catch (ex: CalcException) {
            candidatePages = null
            null
        }
    }

    /**
     * A CalcException here clears pages and yields null, so every caller treats null as failure.
     */
    open fun transform(node: GameNode, ordering: Ordering, i: Int): GameNode? {
        return try {
            ActionBuilder(evaluator, Dimension.g, policy, ordering, Rounding.HiPER, callback)
                .apply {
                    precision = i
                    val currentStyle = style
                    if (currentStyle != null) setSettings(currentStyle)
                }
                .process(node)
        } catch (ex: CalcException) {
            pages = null
            null
        }
    }

    /**
     * All or nothing: each page in pageList is transformed at the current offset, or the source
     * node alone when there is no list. One failure clears pages and returns null.
     */
    override fun buildContentPage(): GameNode? {
        return try {
            val result = ArrayList<GameNode>()
            if (pageList != null) {
                for (node in pageList!!) {
                    val wrapped = transform(node, mode, offset)
                    if (wrapped == null) {
                        pages = null
                        return null
                    }
                    result.add(wrapped)
                }
            } else {
                val node = sourceNode!!
                val wrapped = transform(node, mode, offset)
                if (wrapped == null) {
                    pages = null
                    return null
                }
                result.add(wrapped)
            }
            pages = result
            ExpressionHelper.unwrap(result)!!
        } catch (ex: CalcException) {
            pages = null
            null
        }
    }

    /**
     * Option.k, which starts editing, is offered only when not editing and the page for s is a
     * node that is not a recognised variable.
     */
    override fun parseActions(s: String?): Array<Option> {
        val action = findCandidates(s)
        return if (isSimpleCase(action))
            arrayOf(Option.d, Option.m, Option.HiPER)
        else
            arrayOf(Option.k, Option.d, Option.m, Option.HiPER)
    }

    override fun handleSimpleAction(option: Option, s: String?): Boolean {
        if (option == Option.d) return super.handleAction(option, policy, mode, s)
        if (option == Option.m) {
            if (style != null) {
                val action = findCandidates(s)!!
                val str = Formatter2.getInstance()!!.formatAny(action)
                BaseEditor.getInstance()!!.callback!!.setTitle(str)
                return false
            }
            return super.handleSimpleAction(option, s)
        }
        if (option == Option.k) {
            activate()
            return false
        }
        return super.handleAction(option, policy, mode, s)
    }

    /** Builds the dedicated evaluator and formatter used while editing, or drops them otherwise. */
    fun loadPageSafely() {
        // Leaving editing drops only the evaluator. Entering it creates the evaluator once, with
        // 100 digits and precision 9, plus a formatter built from view defaults with the same
        // limits and that evaluator.
        if (!editing)
            cachedContext = null
        else if (cachedContext == null) {
            val editor = BaseEditor.getInstance()
            val context = super.evaluator.create()
            cachedContext = context
            context.set(Dimension.g, true, 100, 9, cachedContext!!.mode, true)
            cachedContext!!.policy = editor!!.resolveDevice(policy)
            val snapshot = Labels2()
            snapshot.applyDefaults(ViewSettings.getInstance())
            snapshot.setMaxDigits(100)
            snapshot.setPrecision(9)
            snapshot.setEvaluator(cachedContext)
            style = DecimalFormatter.fromSettings(snapshot)
        }
    }

    /**
     * editing must be set before loadPageSafely runs, or it clears the evaluator instead of
     * creating one. The reload then rebuilds the pages in editing mode.
     */
    private fun activate() {
        editing = true
        resetState()
        loadPageSafely()
        truncateAfterCursor()
    }

    /** The page shown for the key an action names. */
    private fun findCandidates(s: String?): GameNode? = getPageAt(s)

    /**
     * Orderings g and d move three units per step and all others one; for example, backward in
     * mode d gives -3.
     */
    fun getStep(z: Boolean): Int {
        val i = if (mode === Ordering.g || mode === Ordering.d) 3 else 1
        return if (z) i else -i
    }

    /**
     * Previews page i at the next offset without changing any state. It returns null at the ±15
     * limit, on a CalcException, or when some number in the result has no buffer or only zero
     * digits.
     */
    fun peekNode(z: Boolean, i: Int): GameNode? {
        // The offset is limited to 15 steps in either direction
        if (z && offset >= 15 || !z && offset <= -15) return null
        val i1 = getStep(z)
        val node = ExpressionHelper.getChildNode(pageList, i)

        try {
            val result = transform(node!!, mode, offset + i1)
            if (result != null && convertPage(result)) return result
        } catch (ignored: CalcException) {}
        return null
    }

    /**
     * True only if every candidate page can take one more forward step, so zero candidates give
     * true.
     */
    fun canMoveForward(): Boolean {
        val n = ExpressionHelper.countNodes(candidatePages)
        for (i in 0 until n) {
            if (peekNode(true, i) == null) return false
        }
        return true
    }

    val isCanMoveBackward: Boolean get() {
        val n = ExpressionHelper.countNodes(candidatePages)
        for (i in 0 until n) {
            if (peekNode(false, i) == null) return false
        }
        return true
    }

    /**
     * Commits only when every page previews successfully; otherwise it returns with offset and
     * pages untouched. On success it publishes the new pages as the result and calls the
     * listener's onCancel.
     */
    fun advance(z: Boolean) {
        val result = ArrayList<GameNode>()
        val n = ExpressionHelper.countNodes(candidatePages)
        for (i in 0 until n) {
            val r = peekNode(z, i) ?: return
            result.add(r)
        }
        offset += getStep(z)
        pages = result
        setResultNode(ExpressionHelper.unwrap(result))
        val l = getListener()
        l?.onCancel()
    }

    private fun isSimpleCase(node: GameNode?): Boolean {
        return editing || node == null || ExpressionHelper.isRecognisedVariable(node)
    }

    fun canApplyAt(node: GameNode, i: Int): Boolean {
        if (enforceCheck) {
            // Throws unless a related evaluator of kind W exists and the first one is a
            // LinkedEvaluator.
            val linked: BaseEvaluator = ListBuilder.filterByType(relatedEvaluators(), EvalMode.W)[0] as LinkedEvaluator
            if (linked.hasResult()) {
                val counterpart = ExpressionHelper.getChildNode(linked.getOutputs(), i)
                if (!ExpressionHelper.isNumberNode(baseSource.getFirstChild()) &&
                    counterpart != null && node.canApply(counterpart, CompareMode.d)
                ) return false
            }
        }
        val ordering = mode
        // Ordering.L accepts any node. Ordering.d needs a single letter in the number itself, or
        // in negateTerm or numberOfDecimal of a numeric, non-plain expression. Any other ordering
        // applies only if transforming at L with the current offset gives a node that differs
        // under CompareMode.m.
        if (ordering === Ordering.L) return true
        if (ordering === Ordering.d) {
            if (ExpressionHelper.isNumberNode(node)) return isSingleLetter(node as EditableNumber)
            if (!ExpressionHelper.isPlainExpression(node) && ExpressionHelper.isNumericNode(node)) {
                val first = ExpressionHelper.negateTerm(node)
                val second = ExpressionHelper.numberOfDecimal(node)
                return isSingleLetter(first) || isSingleLetter(second)
            }
            return false
        }
        val transformed = transform(node, Ordering.L, offset) ?: return false
        return !transformed.canApply(node, CompareMode.m)
    }

    fun isSingleLetter(number: EditableNumber): Boolean {
        // Throws for a number without a buffer. The result is true only when there is exactly one
        // character and it is a letter.
        val buffer = number.buffer!!
        val builder = buffer.digits
        if (builder.length == 1) {
            val letters = buffer.digits
            if (Character.isLetter(letters[0])) return true
        }
        return false
    }

    /**
     * A number leaf passes when it has a buffer that is not all zeros. Any other node passes only
     * if all its children pass, so a leaf that is not a number always passes.
     */
    private fun convertPage(node: GameNode): Boolean {
        if (ExpressionHelper.isNumberNode(node)) {
            val buffer = (node as EditableNumber).buffer
            return buffer != null && !buffer.isZeroDigits()
        }
        val n = node.getChildCount()
        for (i in 0 until n) {
            if (!convertPage(node.getChild(i))) return false
        }
        return true
    }

    companion object

    /** Editing starts over: the pages are built again (in editing mode). */
    private fun truncateAfterCursor() = forceReload()
}

// The source evaluated again in editing mode: marked dirty (reevaluate), then evaluated with the history as context.
private fun GameNode.advanceWith(reevaluate: Boolean) {
    // Nothing happens when reevaluate is false.
    if (reevaluate) markDirty()
}

private fun GameNode.setHistory(history: History) = applyMove(history)
