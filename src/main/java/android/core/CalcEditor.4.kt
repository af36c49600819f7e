package android.core

/**
 * Formula editing operations plus cursor and display synchronization.
 */
open class CalcEditor : BaseController(), EditorListener {

    val history = Builder(null)

    private fun applyDecimalPoint() {
        if (tryInsertOperator(Operator.DECIMAL_POINT, false)) {
            if (hasPendingResult()) {
                val root = (getCursor()!! as CalcCursor).getStore().getRoot()!!
                val edge = root.getResultFor(EdgeType.START)!!
                if (ExpressionHelper.isNumberNode(edge.getNode())) {
                    val number = edge.getNode() as EditableNumber
                    val text = number.getBuffer()!!.getText()
                    // Keep the caret where it is if it already sits past the decimal point, else put it right behind it
                    val position = if (text.contains('.')) {
                        if (edge.getIndex() < 1000 && edge.getIndex() > text.indexOf('.')) edge.getIndex()
                        else text.indexOf('.') + 1
                    } else 0
                    onPageChanged()
                    setSession(number)
                    number.setStatus(position)
                }
            }
            if (ExpressionHelper.isNumberNode(getCurrentNode())) {
                val pendingOp = handleNegation()
                val number = getCurrentNode() as EditableNumber
                if (number.insertDecimalPoint()) {
                    updateDisplay()
                    applyExponent(if (pendingOp) DisplayMode.FULL else DisplayMode.EDIT)
                }
            }
        }
    }

    @Override
    override fun hasItemAt(i: Int): Boolean {
        synchronized(BaseController.getLockObject()) {
            onBeforeLoad()
            val pendingOp = handleNegation()
            val node = getCurrentNode() as EditableNumber
            val c = AppContext.nameForCode(i)
            val modified = node.insertChar(c)
            if (modified) {
                updateDisplay()
                applyInput(if (pendingOp) DisplayMode.FULL else DisplayMode.EDIT)
            }
            return modified
        }
    }

    open fun inputChar(c: Char): Boolean {
        val handled = tryInsertOperator(Operator.CHARACTER)
        if (!handled) return false
        val pendingOp = handleNegation()
        val node = getCurrentNode() as EditableNumber
        val modified = node.insertChar(c)
        if (modified) {
            updateDisplay()
            applyExponent(if (pendingOp) DisplayMode.FULL else DisplayMode.EDIT)
        }
        return modified
    }

    fun appendZeros(count: Int): Boolean {
        val handled = tryInsertOperator(Operator.ZEROS)
        if (!handled) return false
        val pendingOp = handleNegation()
        val node = getCurrentNode() as EditableNumber
        var modified = false
        for (i in 0 until count) {
            modified = modified or node.insertChar('0')
        }
        if (modified) {
            updateDisplay()
            applyExponent(if (pendingOp) DisplayMode.FULL else DisplayMode.EDIT)
        }
        return modified
    }

    open fun tryAppend(): Boolean {
        val handled = tryInsertOperator(Operator.APPEND)
        if (!handled) return false
        val pendingOp = handleNegation()
        val node = getCurrentNode() as EditableNumber
        val modified = node.refresh()
        if (modified) {
            updateDisplay()
            applyExponent(if (pendingOp) DisplayMode.FULL else DisplayMode.EDIT)
        }
        return modified
    }

    open fun toggle() {
        val handled = tryInsertOperator(Operator.TOGGLE)
        if (!handled) return
        val pendingOp = handleNegation()
        val node = getCurrentNode() as EditableNumber
        if (node.toggle()) {
            updateDisplay()
            applyExponent(if (pendingOp) DisplayMode.FULL else DisplayMode.EDIT)
        }
    }

    open fun advance() {
        val root = (getCursor()!! as CalcCursor).getStore().getRoot()
        if (root == null || consumeCurrent()) return

        if ((getCursor() as CalcCursor).getStore().isInverted()) {
            finalizeEdit()
            return
        }

        if (isAtPowerEnd()) {
            root.copyMarksFrom(lastNode())
        }

        applyDefaultHandle()

        if (isAtGroupStart()) {
            root.copyMarksFrom(lastNode())
            if (isAtGroupStart()) {
                root.onChildChanged(lastNode())
            }
        }

        refreshCursor()
        notifyChanged()
        applyExponent(DisplayMode.CURSOR)
    }

    open fun moveNext() {
        val root = (getCursor()!! as CalcCursor).getStore().getRoot()
        if (root == null || consumeTail()) return

        if ((getCursor() as CalcCursor).getStore().isInverted()) {
            finalizeEdit()
            return
        }

        if (root.isAtEnd() && hasOverflow()) {
            insertAtEnd()
        }

        if (isAtPowerStart()) {
            root.onChildChanged(lastNode())
        }

        detachHandle()

        if (isAtGroupStart()) {
            root.onChildChanged(lastNode())
        }

        refreshCursor()
        notifyChanged()
        applyExponent(DisplayMode.CURSOR)
    }

    open fun stepForward() {
        if (consumeTail()) return
        if ((getCursor()!! as CalcCursor).getStore().isInverted()) {
            finalizeEdit()
            return
        }
        val last = findLastNode()
        if (last != null) {
            setSession(last)
            last.stepRightmost()
            refreshCursor()
            applyExponent(DisplayMode.CURSOR)
        }
    }

    open fun stepBack() {
        if (consumeCurrent()) return
        if ((getCursor()!! as CalcCursor).getStore().isInverted()) {
            finalizeEdit()
            return
        }
        val last = findLastNode()
        if (last != null) {
            setSession(last)
            last.stepLeftmost()
            refreshCursor()
            applyExponent(DisplayMode.CURSOR)
        }
    }

    fun consumeCurrent(): Boolean {
        val handled = tryInsertOperator(Operator.CURSOR_LEFT, false)
        if (!handled) return true
        val store = (getCursor()!! as CalcCursor).getStore()
        val root = store.getRoot() ?: return false
        val actionEdge = root.getResultFor(EdgeType.START) ?: return false
        onPageChanged()
        store.applyTo(actionEdge)
        if ((getCursor() as CalcCursor).getStore().isInverted()) {
            finalizeEdit()
        }
        return true
    }

    fun consumeTail(): Boolean {
        val handled = tryInsertOperator(Operator.CURSOR_RIGHT, false)
        if (!handled) return true
        val store = (getCursor()!! as CalcCursor).getStore()
        val root = store.getRoot() ?: return false
        val actionEdge = root.getResultFor(EdgeType.END) ?: return false
        onPageChanged()
        store.applyTo(actionEdge)
        if ((getCursor() as CalcCursor).getStore().isInverted()) {
            finalizeEdit()
        }
        return true
    }

    fun navigate(forward: Boolean) {
        val consumed = if (forward) consumeCurrent() else consumeTail()
        if (consumed) return
        if ((getCursor()!! as CalcCursor).getStore().isInverted()) {
            finalizeEdit()
            return
        }
        val layout = getLayout()
        if (layout == null) return
        if ((getCursor() as CalcCursor).getStore().getRoot() == null) return
        layout.setNavigating(forward)
        refreshCursor()
        applyExponent(DisplayMode.CURSOR)
    }

    open fun processEdit() {
        val handled = tryInsertOperator(Operator.NEGATE)
        if (!handled) return

        var pendingOp = true

        if (isWrappedInBrackets()) {
            val action = findFraction()!!
            val numerator = action.getChild2(0)
            var wasMarked = false
            if (numerator is PlaceholderNode) {
                wasMarked = numerator.getMarked()
                wrapInGroup(numerator)
            }
            val num = action.getChild2(0) as EditableNumber
            num.normalizeCursor()
            val buffer = num.getBuffer()!!
            if (buffer.isEmptyNumber()) {
                val placeholder = PlaceholderNode()
                val inExp = num.getMarked()
                replaceNode(num, placeholder)
                if (inExp) {
                    setSession(placeholder)
                    placeholder.stepRightmost()
                }
            } else if (wasMarked) {
                num.stepRightmost()
            }
        } else {
            if (isAtValueStart()) {
                reorderNode()
            } else {
                pendingOp = handleNegation()
                val node = getCurrentNode() as EditableNumber
                node.normalizeCursor()
                if (node.isEmpty()) {
                    val placeholder = PlaceholderNode()
                    replaceNode(node, placeholder)
                    placeholder.stepLeftmost()
                }
            }
            applyExponent(if (pendingOp) DisplayMode.FULL else DisplayMode.EDIT)
        }
        updateDisplay()
    }

    fun reorderNode() {
        val editNode = getCurrentNode()!!
        var mode = editNode.getStatus()
        var node = editNode
        val parent = node.getParent()

        if (!ExpressionHelper.isCompositeNode(parent)) {
            val placeholder = ExpressionHelper.emptyOperator(Operator.NUMBER)
            replaceNode(node, ExpressionHelper.buildOperatorNode(PlaceholderNode(), Operator.MINUS, placeholder))
            setSession(placeholder)
            placeholder.setStatus(mode)
            return
        }

        if (ExpressionHelper.isPlaceholderNode(node)) {
            node = parent!!.getChild(1)
            setSession(node)
            node.setStatus(0)
            mode = 0
        }

        val composite = parent as Compound
        val index = composite.indexOfChild(node)

        if (index <= 0) {
            composite.insertOperand(0, PlaceholderNode())
            composite.insertOperator(0, Operator.MINUS)
            return
        }

        val op = composite.getOperator(index - 1)
        val minus = Operator.MINUS
        if (op == minus) {
            if (index - 1 != 0) {
                composite.setOperator(index - 1, Operator.PLUS)
                return
            }
            composite.removeOperand(0)
            composite.removeOperatorAt(0)
            reduceNode(node)
            val current = getCurrentNode()!!
            val currentParent = current.getParent()
            if (currentParent != null) {
                if (ExpressionHelper.isNumberLike(currentParent)) {
                    val placeholder = ExpressionHelper.emptyOperator(Operator.NUMBER)
                    replaceNode(currentParent, placeholder)
                    setSession(placeholder)
                    placeholder.setStatus(mode)
                }
            }
            return
        }

        if (op == Operator.PLUS) {
            composite.setOperator(index - 1, minus)
            return
        }

        val placeholder = ExpressionHelper.emptyOperator(Operator.NUMBER)
        replaceNode(
            node,
            ExpressionHelper.wrapInParentheses(
                true, true,
                ExpressionHelper.buildOperatorNode(PlaceholderNode(), minus, placeholder)
            )
        )
        setSession(placeholder)
        placeholder.setStatus(mode)
    }

    open fun cancel() {
        if (getLayout() != null) {
            val layout = getLayout()!!
            if (layout.isActive()) {
                val layout2 = getLayout()!!
                layout2.resetSelection()
                return
            }
        }
        val cursor = getCursor()!!
        cursor.resetPhase()
        onUpdate()
    }

    @Override
    override fun hasOverflow(): Boolean {
        synchronized(BaseController.getLockObject()) {
            val root = (getCursor()!! as CalcCursor).getStore().getRoot()!!
            if (ExpressionHelper.isList(root, true)) {
                if (ExpressionHelper.isLocked(root)) return false
                val limit = if (ExpressionHelper.isGroup(root)) root.getChildCount() else 1
                val children = root.getChildren()
                val rows: Int
                if (!root.getOpen() && ExpressionHelper.countOf(children) != 0) {
                    var widest = 0
                    for (child in children!!) {
                        widest = Math.max(widest, ExpressionHelper.collectRows(child, false).size)
                    }
                    rows = widest
                } else {
                    rows = ExpressionHelper.collectRows(root, false).size
                }
                return rows > limit
            }
        }
        return false
    }

    @Override
    override fun onReset() {
        synchronized(BaseController.getLockObject()) {
            onBeforeLoad()
            val root = (getCursor()!! as CalcCursor).getStore().getRoot()
            val inverted = (getCursor() as CalcCursor).getStore().isInverted()
            if (!inverted && !ExpressionHelper.isNumberNode(root)) {
                if (!root!!.getOpen()) {
                    (getCursor() as CalcCursor).getStore().getRoot()!!.hasWinningChild()
                    updateFlag(false)
                }
            }
            val state = getCursor()!!.getKind()
            if (state == EntryKind.TRANSIENT || state == EntryKind.TRANSIENT_ALT) {
                bindTrack(EntryKind.NORMAL, getTrack())
            }
            (getCursor() as CalcCursor).saveToStore()
            resetCache()
            (getCursor() as CalcCursor).setItems(null, null, null)
            getCursor()!!.setIdle()
            refreshFlags()
            notifyChanged()
            updateDisplay()
            applyExponent(DisplayMode.FULL)
        }
    }

    fun insertNodeAt(index: Int) {
        val s = (getCursor()!! as CalcCursor).getStore()
        var root: GameNode = s.getRoot()!!
        if (!ExpressionHelper.isGroup(root)) {
            root.resetUpward()
            val group = CompositeNode()
            group.insertChild3(0, root)
            s.setRoot(group)
            root = group
        }
        val group = root as CompositeNode
        val placeholder = PlaceholderNode()
        group.insertChild3(index, placeholder)
        setSession(placeholder)
        placeholder.stepLeftmost()
    }

    fun isFirstNode(): Boolean {
        var child: GameNode = getCurrentNode()!!
        if (child.getStatus() > 0) return false
        var parent: GameNode? = child.getParent()
        do {
            if (parent == null) return true
            if (ExpressionHelper.isGroup(parent)) return true
            if (parent.indexOfChild(child) > 0) return false
            child = parent
            parent = parent.getParent()
        } while (true)
    }

    private fun loadSelection() {
        val node = findLastNode()!!
        val store = getRenderer()
        val action = node.getResult() ?: return
        store.applyTo(action)
    }

    fun applyDefaultHandle() {
        val root = (getCursor()!! as CalcCursor).getStore().getRoot()
        if (root != null && !root.copyMarksFrom(lastNode())) {
            root.stepLeftmost()
        }
    }

    fun detachHandle() {
        val root = (getCursor()!! as CalcCursor).getStore().getRoot()
        if (root != null && !(root.onChildChanged(lastNode()))) {
            root.stepRightmost()
        }
    }

    fun findLastNode(): GameNode? {
        var current: GameNode? = getCurrentNode() ?: return null
        val session = getSession()
        if (!ExpressionHelper.isGroup(session)) return session
        var lastSession: GameNode? = current
        while (!ExpressionHelper.isGroup(current)) {
            val parent = current!!.getParent()
            lastSession = current
            current = parent
        }
        return lastSession
    }

    @Override
    override fun bindTrack(kind: EntryKind?, ordering: Ordering?) {
        try {
            if (ordering != null) getCursor()!!.setOrdering(ordering)
            if (kind != null) getCursor()!!.setEntryKind(kind)
            (getCursor()!! as CalcCursor).getStore().reevaluate(true)
            setKind(null)
            updateDisplay()
        } catch (e: CalcException) {
            handleInput(e.getPayload())
        }
        applyInput(DisplayMode.RESULT)
    }

    private fun finishSession() {
        getCursor()!!.setFlagged(false)
        val layout = getLayout()
        if (layout != null) {
            layout.dismiss()
        }
        applyInput(DisplayMode.FULL)
    }

    fun insertAtEnd() {
        val aEntry = if (hasPendingResult() || getPendingEntry() != null) 1 else 0
        onPageChanged()
        val lastNode = findLastNode()!!
        val parent = lastNode.getParent() as CompositeNode?
        val index = parent?.indexOfChild(lastNode) ?: 0
        insertNodeAt(
            if (!lastNode.isWonByFirst() || ExpressionHelper.isPlaceholderNode(lastNode) || aEntry != 0)
                index + 1
            else index
        )
        updateDisplay()
        applyExponent(DisplayMode.FULL)
    }
}
