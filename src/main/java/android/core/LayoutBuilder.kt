package android.core

/**
 * Builds the tree of layout boxes that draws an expression tree: numbers get a WrappedTextNode, empty slots an
 * ExpressionLabelView, operator chains a LineBlock, grids a TableElement, brackets a CaptionedItem, functions a
 * MathRow; fraction (FRACTION), limit (pA), sum and product (rb, Ba), integral (dB) and derivative (RC) get their
 * own boxes. All boxes of one tree share the builder's style ([getContext]); each node keeps its box in userData,
 * each box its node in group.
 *
 * @param base the number base numbers are shown in (a number in another base is named beside it)
 * @param focused whether numbers are laid out as focused
 */
class LayoutBuilder(
    private val base: Dimension?,
    theme: Theme,
    private val wrap: Boolean,
    private val focused: Boolean,
    scale: Float
) {
    private val context = RenderStyle().also {
        it.layoutMode = theme
        it.scale = scale
    }
    val options = Options()
    private var spaced = false
    private var suffix: String? = null
    private var text: String? = null

    /** Empty slots drawn blank (the style's hidden flag). */
    @set:JvmName("setBlankValue")
    var blank: Boolean
        get() = context.hidden
        set(value) {
            context.hidden = value
        }

    /** The number-format options of the whole tree; locked, inverted and forceExpand are the style's own flags. */
    inner class Options {
        var locked: Boolean
            get() = context.locked
            set(value) {
                context.locked = value
            }
        var inverted: Boolean
            get() = context.inverted
            set(value) {
                context.inverted = value
            }
        var forceExpand: Boolean
            get() = context.expanded
            set(value) {
                context.expanded = value
            }
        var numberNotation: NumberNotation? = null
        var lockExpanded = false
        var alternateMode = false
    }

    fun getContext(): RenderStyle = context

    /** The node type the boxes mark as selected (null: none). */
    fun setContext(handler: ErrorCode?) {
        context.handler = handler
    }

    fun setBlank(value: Boolean) {
        blank = value
    }

    /** Plain text style in place of the normal one. */
    fun setPlain(value: Boolean) {
        context.visible = !value
    }

    /** Labels drawn in one colour. */
    fun setDense(value: Boolean) {
        context.selected = value
    }

    /** Spaced separators in chains and sums (else compact ones). */
    fun setSpaced(value: Boolean) {
        spaced = value
    }

    /** Whether the cursor shows (numbers are then formatted as being edited). */
    fun setNewLine(value: Boolean) {
        context.active = value
    }

    /** A text shown after the value ([build]). */
    fun setSuffix(s: String) {
        suffix = s
    }

    /** A text shown with the value ([build]). */
    fun setText(s: String) {
        text = s
    }

    /** Rebuilds the boxes of [source] into the root box [presenter] in place, keeping its width. */
    fun setText(source: Node, presenter: LayoutNode?) {
        val root = presenter as? RootLayoutNode ?: return
        context.rawValue = root.owner.rawValue
        root.owner = context
        root.child = buildNode(source)
    }

    /** The root box of an expression view for [source]; the width allowed is taken over from [previous]. */
    fun buildFromSource(source: Node, previous: LayoutNode?): LayoutNode {
        if (wrap && previous != null) context.rawValue = previous.owner.rawValue
        val root = RootLayoutNode(context)
        root.child = buildNode(source)
        return root
    }

    /** The box for [source] (null: none), with the texts set by [setText]/[setSuffix] beside it if there are any. */
    fun build(source: Node?, previous: LayoutNode?): LayoutNode? {
        if (wrap && previous != null) context.rawValue = previous.owner.rawValue
        val box = source?.let { buildNode(it) }
        if (text == null && suffix == null) return box
        val presenter = ScrollPresenter(context)
        presenter.setPrimaryText(text)
        presenter.setSecondaryText(suffix)
        presenter.attachChild(box)
        return presenter
    }

    private fun buildNode(node: Node): LayoutNode {
        val box: LayoutNode = when (node) {
            is Constant -> WrappedTextNode(context).also {
                stateUpdater.apply(node.type ?: NodeMode.PLAIN, node.buffer!!, it, base, focused)
            }
            is Placeholder2 -> ExpressionLabelView(context)
            is Compound -> LineBlock(context).also { block ->
                for (i in 0 until node.childCount) {
                    if (i > 0) block.insertSegment(i - 1, node.operators[i - 1])
                    block.insertChild(i, buildNode(node.getChild(i)))
                }
                block.setCompact(!spaced)
            }
            is CellGrid -> TableElement(context).also { table ->
                table.resizeGrid(node.getRowCount(), node.getColumnCount())
                for (row in 0 until node.getRowCount()) {
                    for (column in 0 until node.getColumnCount()) table.setCell(row, column, buildNode(node.getCell(row, column)))
                }
            }
            is GroupNode2 -> buildOperator(node)
            is GroupNode -> CaptionedItem(context).also { it.child = buildNode(node.getChild()) }
            else -> ContainerNode(context).also { container ->
                for (i in 0 until node.childCount) container.insertChild(i, buildNode(node.getChild(i)))
            }
        }
        box.group = node
        node.userData = box
        return box
    }

    private fun buildOperator(node: GroupNode2): LayoutNode {
        val child = { i: Int -> buildNode(node.getChild(i)) }
        return when (node.mode) {
            Operator.FRACTION -> FractionNode2(context).also {
                it.setPaint(node.mode)
                it.numerator = child(0)
                it.denominator = child(1)
            }
            Operator.pA -> SumNode(context).also {
                it.upper = child(0)
                it.base = child(1)
                it.lower = child(2)
            }
            Operator.rb, Operator.Ba -> SuperSubscriptBox(context).also {
                it.setTail(child(0))
                it.setSubscript(child(1))
                it.setSuperscript(child(2))
                it.setBase(child(3))
                it.setCompact(!spaced)
            }
            Operator.dB -> TreeNode(context).also {
                it.topChild = child(0)
                it.bottomChild = child(1)
                it.rightChild = child(2)
                it.leftChild = child(3)
            }
            Operator.RC -> MathBox(context).also {
                it.base = child(0)
                it.script = child(1)
            }
            else -> MathRow(context).also { row ->
                row.setMode(node.mode)
                node.name?.let { row.applyText(it) }
                for (i in 0 until node.childCount) row.addChild(i, child(i))
            }
        }
    }

    companion object {
        /** Sets a number box's text from its node. */
        @JvmField
        val stateUpdater = StateUpdater()
    }
}
