package android.core

open class FormulaNode(
    source: GameNode,
    protected val direction: Direction
) : BaseEvaluator(source, direction) {

    val evalMode: EvalMode = EvalMode.STANDARD

    var scope: EntryKind = EntryKind.DEFAULT

    /** Flags the value list titles the page by ([NodeViewFactory.buildMultiValueView]); whoever makes the page sets them. */
    var placeholderFlag: Boolean = false
    var oneFlag: Boolean = false
    var locked2: Boolean = false

    fun isPlaceholderFlag(): Boolean = placeholderFlag
    fun isOneFlag(): Boolean = oneFlag
    fun isLocked2(): Boolean = locked2

    @JvmName("assignScope")
    fun setScope(value: EntryKind) {
        scope = value
    }

    override fun getResultKind(): EvalMode {
        return evalMode
    }

    override fun loadActions(
        index: String?
    ): Array<Category> {
        val firstNode =
            resolveNode(index?.toInt() ?: 0, false, true)
        return when {
            firstNode == null ->
                arrayOf(
                    Category.NONE
                )
            ExpressionHelper.isZero(firstNode) ->
                arrayOf(
                    Category.NONE
                )
            else ->
                arrayOf(
                    Category.ACTION_FIRST,
                    Category.ACTION_SECOND,
                    Category.NONE
                )
        }
    }

    override fun computeNode(): GameNode? {
        if (ExpressionHelper.firstNode(nodeList) == null) {
            nodeList = null
            return null
        }
        try {
            val unexpanded = ArrayList<GameNode>()
            val controller = BaseController
                .getInstance()
            val simplifier = HisExpressionSimplifier(
                request,
                direction,
                scope,
                SimplifyMode.EXPAND,
                SimplifyOption.DEFAULT,
                controller!!
                    .cursor!!
                    .status
            )
            for (node in nodeList!!) {
                unexpanded.add(
                    simplifier.simplifyExpanded(
                        node
                    )
                )
            }
            setUnexpandedContent(
                unexpanded
            )
            return ExpressionHelper.firstNode(unexpanded)!!
        } catch (
            e: CalcException
        ) {
            nodeList = null
            return null
        }
    }

    override val initiateAutomatically: Boolean
        get() = true

    override val isLoadRequired: Boolean
        get() {
            if (direction != Direction.DEFAULT)
                return false
            if (baseSource.nodeType != ErrorCode2.PLAIN)
                return true
            if (baseSource.firstChild == null)
                return false
            val baseNode = awaitBaseNode()
            if (ExpressionHelper.isZero(baseNode))
                return true
            val list = awaitNodeList()
            if (ExpressionHelper.countNodes(list) == 0)
                return false
            var bool = true
            list!!.forEach { node ->
                if (!ExpressionHelper.isNumberNode(
                        node
                    )
                ) {
                    bool = false
                }
            }
            if (bool)
                return false
            return ExpressionHelper.countNodes(
                unexpandedContent
            ) != 0
        }

    override fun computeNodes(): GameNode? {
        val controller = BaseController.getInstance()!!
        val theme = controller.resolveDevice(scope)
        val list = if (controller.resolveDevice(
                controller.policy!!
            ) != theme) {
            loadPageWithMode(baseSource, theme)
        } else {
            baseSource
                .getChildren()
        }
        nodeList = list
        return ExpressionHelper.firstNode(list)
    }

    fun sourceNodeType(): ErrorCode2? {
       return baseSource.nodeType
    }
}
