package android.core

/**
 * A result page (EvalMode.b) that lists the values its expression evaluates to, one row each
 * ([NodeViewFactory.buildCollectionView]); its class was lost, this holds only what the view reads.
 */
class CollectionNode(node: GameNode, direction: Direction) : Formula(node, direction) {

    override fun getResultKind(): EvalMode = EvalMode.b

    override fun isAutoReady(): Boolean = true

    /** Evaluates the expression to its values; the first is the page, all are its list and its chunks. */
    override fun buildPage(): GameNode? {
        val list = getRequest().evaluateList(getBaseSource()).toMutableList()
        setPageList(list)
        setChunks(list)
        return ExpressionHelper.firstOfList(list)
    }

    override fun computeReady(): Boolean = awaitPage() != null

    /** The value whose values are listed (the page's expression); the title tells its sign. */
    fun getEvaluator(): GameNode = getBaseSource()

    /** The first of the values. */
    fun getResult(): GameNode? = page

    /** The values the page lists ([Formula.getPageList]). */
    fun getValues(): MutableList<GameNode>? = getPageList()

    /** The values as the rows show them ([Formula.getChunkList]). */
    fun getChildren(): MutableList<GameNode>? = getChunkList()
}
