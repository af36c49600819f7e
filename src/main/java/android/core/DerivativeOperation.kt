/*
 * Runs one Resolver operation, chosen by mode, on the single operand of the base source and serves
 * the result as pages. buildPage computes the raw result. It keeps a list result through
 * setPageList, or keeps the three decomposition parts in primary, secondary and tertiary.
 * buildContentPage then simplifies those results. It pairs the decomposition parts with the labels
 * P, D and P to the power −1, and stores simplified list items as chunks. getPageAt serves those
 * chunks by index for ROOTS and SOLUTIONS. For DECOMPOSE, buildPage must run before
 * buildContentPage, because buildContentPage dereferences the stored parts with !!.
 */
package android.core

public class DerivativeOperation(
    val mode: DerivativeMode,
    source: GameNode,
    nBase: Direction
) : BaseEvaluator(source, nBase) {

    /**
     * Fixed at EvalMode.P; it is what getResultKind reports and the prefix of getStateName.
     */
    private val rules: EvalMode = EvalMode.P
    /**
     * Set only by the DECOMPOSE branch of buildPage, holding raw parts until buildContentPage
     * replaces each with a labelled pair.
     */
    private var primary: GameNode? = null
    private var secondary: GameNode? = null
    private var tertiary: GameNode? = null

    companion object {}

    /**
     * Returns null when the operand count is not exactly 1, when that operand is a ROOT operator
     * node, or when page 0 is missing or not a special node; a CalcException is swallowed and
     * leaves root null.
     */
    override fun buildPage(): GameNode? {
        var root: GameNode? = null
        try {
            val count: Int = BaseEvaluator.countOperands(this.baseSource)
            if (count == 1) {
                if (ExpressionHelper.isOperatorNode(this.baseSource)) {
                    // The cast assumes every node that passes isOperatorNode is a GroupNode2.
                    if ((this.baseSource as GroupNode2).mode === Operator.ROOT) {
                        return null
                    }
                }

                val first: GameNode? = this.first
                if (first == null) {
                    return null
                } else if (!ExpressionHelper.isSpecialNode(first)) {
                    return null
                } else {
                    val numericIdentifier: Resolver = Resolver(this.request)
                    val f: GameNode? = first
                    when (this.mode) {
                        DerivativeMode.DETERMINANT -> {
                            root = numericIdentifier.determinant(f)
                        }
                        DerivativeMode.TRACE -> {
                            root = numericIdentifier.trace(f)
                        }
                        DerivativeMode.RANK -> {
                            root = numericIdentifier.rank(f)
                        }
                        DerivativeMode.DETERMINANT_DIAGONAL -> {
                            root = numericIdentifier.determinantViaDiagonal(f)
                        }
                        DerivativeMode.ROOTS -> {
                            // The whole list is kept for buildContentPage and its first element
                            // becomes the page; the !! throws NullPointerException, which the
                            // CalcException handler does not catch, if firstOfList yields null.
                            val pl: List<GameNode>? = numericIdentifier.characteristicRoots(f, true, true)
                            this.setPageList(pl?.toMutableList())
                            root = ExpressionHelper.firstOfList(pl)!!
                        }
                        DerivativeMode.SOLUTIONS -> {
                            val pl: List<GameNode>? = numericIdentifier.findSolutions(f)
                            this.setPageList(pl?.toMutableList())
                            root = ExpressionHelper.firstOfList(pl)!!
                        }
                        DerivativeMode.DECOMPOSE -> {
                            // Only the first part becomes the page; the other two are reachable
                            // through getSecondary and getTertiary.
                            val decomposition = numericIdentifier.decomposeWithInverse(f)
                            this.primary = decomposition.pointP
                            this.secondary = decomposition.pointQ
                            this.tertiary = decomposition.pointR
                            root = this.primary
                        }
                    }
                }
            }
        } catch (e: CalcException) {
        }

        return root
    }

    override fun getResultKind(): EvalMode = this.rules

    /**
     * For example, with mode TRACE this gives "P.TRACE".
     */
    override fun getStateName(): String = this.getResultKind().name + "." + this.mode.name

    /** The job this operation runs, under the name the result pages use. */
    fun getStatisticKind(): DerivativeMode = this.mode

    /**
     * Each read fetches page 0 afresh with the flags true and false rather than caching it.
     */
    val first: GameNode?
        get() {
            val anno: Boolean = true
            val max: Boolean = false
            return this.fetchPage(0, anno, max)
        }

    /**
     * Before buildContentPage this is the raw part; after it, the labelled pair.
     */
    fun getPrimary(): GameNode? = this.primary

    fun getSecondary(): GameNode? = this.secondary

    fun getTertiary(): GameNode? = this.tertiary

    /**
     * Throws NullPointerException when there is no page 0.
     */
    public fun isSimple(): Boolean {
        val page: GameNode? = this.first
        return Resolver(this.request).isSingular(page!!)
    }

    /**
     * Needs a BaseController instance with a non-null cursor, or it throws before the try's catch
     * can apply; the simplifier uses default entry kind, dictionary and flags plus the cursor
     * status.
     */
    public override fun buildContentPage(): GameNode? {
        try {
            val controller: BaseController? = BaseController.getInstance()
            val evaluator = this.request
            val direction: Direction = this.loader
            val cloneOperand: EntryKind = EntryKind.DEFAULT
            val ordinaryOutput2: Dictionary = Dictionary.DEFAULT
            val mInfValue: DefaultFlags = DefaultFlags.DEFAULT
            val cursor = controller!!.cursor
            val groundChar = cursor!!.status
            val expressionSimplifier: ExpressionSimplifier = ExpressionSimplifier(
                evaluator,
                direction,
                cloneOperand,
                ordinaryOutput2,
                mInfValue,
                groundChar
            )
            // Each stored part is replaced by a pair of a parsed label and its simplified form, so
            // buildPage must already have filled all three.
            if (this.mode === DerivativeMode.DECOMPOSE) {
                val parser: ExpressionParser = ExpressionParser()
                val variableP: GameNode? = parser.parseSafe("Variable(P)")
                val m: GameNode? = this.primary
                this.primary = ExpressionHelper.makePair(variableP, expressionSimplifier.simplifyExpanded(m!!))
                val variableD: GameNode? = parser.parseSafe("Variable(D)")
                val d: GameNode? = this.secondary
                this.secondary = ExpressionHelper.makePair(variableD, expressionSimplifier.simplifyExpanded(d!!))
                val inverseP: GameNode? = parser.parseSafe("Function(POWY;Variable(P);Number(−1))")
                val q: GameNode? = this.tertiary
                this.tertiary = ExpressionHelper.makePair(inverseP, expressionSimplifier.simplifyExpanded(q!!))
                return this.primary
            } else {
                // A loaded list exists after the ROOTS or SOLUTIONS branch; every item is
                // simplified in order and stored as chunks, and the first is returned.
                val pl: List<GameNode>? = this.getPageListLoaded()
                return if (pl != null) {
                    val chunkList: ArrayList<GameNode> = ArrayList()
                    val chunkIterator: Iterator<GameNode> = pl.iterator()

                    while ((chunkIterator.hasNext())) {
                        val page: GameNode = chunkIterator.next()
                        chunkList.add(expressionSimplifier.simplifyExpanded(page))
                    }

                    this.setChunks(chunkList)
                    ExpressionHelper.firstOfList(chunkList)!!
                } else {
                    // Other modes simplify the single awaited page; the !! throws if none is
                    // ready.
                    val page: GameNode = this.awaitPage()!!
                    expressionSimplifier.simplifyExpanded(page)
                }
            }
        } catch (e: CalcException) {
        }

        // Reached only after a CalcException.
        return null
    }

    public override fun computeReady(): Boolean {
        val page: GameNode? = this.awaitPage()
        return (page != null)
    }

    /**
     * For ROOTS and SOLUTIONS, index is parsed as an integer into the chunk list, so "2" returns
     * the third chunk; a non-numeric or out-of-range index throws, and null comes back before
     * setChunks has run.
     */
    override fun getPageAt(index: String?): GameNode? {
        if (this.mode !== DerivativeMode.ROOTS && this.mode !== DerivativeMode.SOLUTIONS) {
            return super.getPageAt(index)
        } else {
            val chunksByIndex: MutableList<GameNode>? = this.getChunkList()
            return if (chunksByIndex == null) {
                null
            } else {
                val i: Int = index!!.toInt()
                // Returns cloneNode of the chunk rather than the stored chunk itself.
                ExpressionHelper.cloneNode(chunksByIndex.get(i) as GameNode) as GameNode?
            }
        }
    }

    /**
     * actionsString is ignored; DECOMPOSE offers only MAIN, while all other modes offer SIDE,
     * EXTRA and MAIN in that order.
     */
    override fun parseActions(actionsString: String?): Array<Category> {
        return if (this.mode === DerivativeMode.DECOMPOSE) {
            arrayOf(Category.MAIN)
        } else {
            arrayOf(Category.SIDE, Category.EXTRA, Category.MAIN)
        }
    }

    override fun isAutoReady(): Boolean = true
}
