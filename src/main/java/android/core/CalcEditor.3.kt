package android.core

import java.util.ArrayList

/**
 * Operations that edit expressions
 */

class CalcEditor : BaseEditor(), ResultListener {

    val calcMode = CalcMode2.DEFAULT
    val history = Builder(null)

    /**
     * Whether the cursor is at the rightmost position of a node that is directly
     * followed by [Operator.DIVIDE] inside its composite parent.
     */
    fun isAtGroupEnd(): Boolean {
        val node = currentNode!!
        val parent = node.parent

        if (ExpressionHelper.isCompositeNode(parent)) {
            val compound = parent as Compound

            val index = compound.indexOfChild(node)

            // Is the operator placed directly after the current node a division?
            if (index < compound.childCount - 1 &&
                compound.getOperator(index) == Operator.DIVIDE) {

                // The current node is at the rightmost position if its
                // status equals its maximum status:
                val status = node.status
                val max = node.maxStatus

                return status == max
            }
        }

        return false
    }

    /**
     * Processes [Operator.NEGATE] at the cursor. A placeholder is turned into a number;
     * a number whose digits start with '-' gets a minus operator in front and loses the sign.
     * Otherwise a new number is appended.
     *
     * @return true if a number was created or converted; false if an existing number was kept.
     */
    private fun handleNegation(): Boolean {
        onBeforeLoad()

        processOperator(false, Operator.NEGATE)

        val node = currentNode
        if (ExpressionHelper.isPlaceholderNode(node)) {

            convertToNumber(currentNode!!)

            // The current node has been replaced by a number:
            (currentNode as EditableNumber).stepRightmost()

            return true

        } else if (ExpressionHelper.isNumberNode(node)) {
            val buffer = node as EditableNumber

            if (!buffer.isDifferentMode(currentMode())) {

                if (ExpressionHelper.isNumberNode(node) && buffer.isWonByFirst) {
                    val holder = buffer.getBuffer()!!

                    if (holder.digits.isNotEmpty() && holder.digits[0] == '-') {

                        // Place minus operator
                        wrapWithOperator(Operator.MINUS)
                        val value2 = currentNode!!

                        val index = value2.parent!!.indexOfChild(value2)
                        val number2 = value2.parent!!.getChild(index + 1) as EditableNumber
                        number2.getBuffer()!!.digits.delete(0, 1) // delete sign
                    }
                }
                return false
            }
        }

        // Creates a new independent expression:
        val newNumber = EditableNumber(currentMode())
        appendNode(newNumber)
        setSession(newNumber) // focuses view

        // Place the cursor on the number's leftmost position:
        newNumber.stepLeftmost()

        return true
    }

    /**
     * Removes the left and right result marks of the first stacked piece that has them,
     * or else of the store's root.
     */
    override fun onPageChanged() {
        val all = (currentState!! as StackState).pieces

        if (all != null) {

            for (piece in all) {
                val zeroOutcome = piece.getResultFor(Side.LEFT)
                if (zeroOutcome == null) {
                    continue
                }

                zeroOutcome.node.removeMark(Side.LEFT)
                val oneOutcome = piece.getResultFor(Side.RIGHT)
                oneOutcome!!.node.removeMark(Side.RIGHT)
                val layout = layout
                layout?.onResult(Callback.REFRESH)

                return
            }
        }

        val root = (currentState as StackState).store.root!!
        val zOut = root.getResultFor(Side.LEFT)
        if (zOut == null) {
            return
        }

        zOut.node.removeMark(Side.LEFT)

        val oOut = root.getResultFor(Side.RIGHT)!!

        oOut.node.removeMark(Side.RIGHT)

        if (!(currentState as StackState).store.inverted) {
            (currentState as StackState).store.applyTo(oOut)
        }

        applyUpdate(DisplayMode.MARKS)

    }

    override val entries: List<ColorRole2>?
        get() {
            val root = (currentState!! as StackState).store.root ?: return null

            val evaluation = root.getResultFor(Side.LEFT) ?: return null

            val next = ExpressionHelper.nextLiteralSibling(evaluation.node)

            val first = LayoutRules.isCollapsed(root)

            val result = ArrayList<ColorRole2>()

            if (!first) {
                result.add(ColorRole2.EVALUATE)
            }

            if (first) {
                result.add(ColorRole2.INSERT_COLLAPSED)
            } else {
                result.add(ColorRole2.INSERT)
                result.add(ColorRole2.INSERT_CONSUME_CURRENT)
                result.add(ColorRole2.INSERT_CONSUME_TAIL)
            }

            val right = root.getResultFor(Side.RIGHT) ?: return null

            if (!(ExpressionHelper.isPlaceholderNode(root)) && (!root.isZeroWinFor(evaluation)
                            || !root.isOneWinFor(right))
            ) {
                result.add(ColorRole2.COMMIT)
            }

            if (!first) {
                result.add(ColorRole2.EVALUATE_AND_COLLAPSE)
                result.add(ColorRole2.CONVERT)
            }

            if (next == null) {
                result.add(ColorRole2.EXPONENT_LEFT)
                result.add(ColorRole2.EXPONENT_RIGHT)
            }

            if (next != null) {
                result.add(ColorRole2.EDIT_SELECTION_FIRST)
                result.add(ColorRole2.EDIT_SELECTION_SECOND)
                result.add(ColorRole2.EDIT_SELECTION_THIRD)
                result.add(ColorRole2.EDIT_SELECTION_FOURTH)
                result.add(ColorRole2.EDIT_SELECTION_FIFTH)
                result.add(ColorRole2.EDIT_SELECTION_SIXTH)
            }

            return result
        }

    /** Clears the result marks and sets them again from the pending page's or root's outcomes. */
    private fun commit() {
        val lastPage = findPendingPage()

        if (lastPage != null) {
            val zeroOutcome = lastPage.zeroOutcome
            if (zeroOutcome == null) {
                return
            }

            val oneOutcome = lastPage.oneOutcome
            if (oneOutcome == null) {
                return
            }

            onPageChanged()

            zeroOutcome.node.setMark(Side.LEFT, zeroOutcome.position)
            oneOutcome.node.setMark(Side.RIGHT, oneOutcome.position)

            val layout = layout
            layout?.onResult(Callback.REFRESH)

        } else if (hasPendingResult()) {

            val root = (currentState!! as StackState).store.root ?: return

            val zeroOutcome = root.zeroOutcome ?: return

            val oneOutcome = root.oneOutcome ?: return

            onPageChanged()

            zeroOutcome.node.setMark(Side.LEFT, zeroOutcome.position)
            oneOutcome.node.setMark(Side.RIGHT, oneOutcome.position)

            applyUpdate(DisplayMode.MARKS)
        }
    }

    /**
     * Whether the current node is an empty leaf, or a placeholder that is the first child
     * of a composite whose first operator is [Operator.MINUS] followed by an empty leaf.
     */
    fun isAtValueStart(): Boolean {
        val node = currentNode ?: return false
        if (ExpressionHelper.isEmptyLeaf(node)) {
            return true
        }

        val parent = node.parent

        // Placeholder node within a composite?
        if (parent != null && ExpressionHelper.isCompositeNode(parent) && ExpressionHelper.isPlaceholderNode(node) &&
                parent.indexOfChild(node) == 0) {

            val fn = parent as Compound

            if (fn.getOperator(0) != Operator.MINUS) {
                return false
            }

            val value = fn.getChild(1)

            if (!ExpressionHelper.isEmptyLeaf(value)) {
                return false
            }

            return true
        }

        return false
    }

    /**
     * Whether the current node is at top level, directly inside a fraction node, or inside a
     * composite that is itself at top level or inside a fraction node.
     */
    fun isBeforeEnd(): Boolean {
        val currentNode = currentNode ?: return false

        return currentNode.parent == null ||
                ExpressionHelper.isFractionNode(currentNode.parent) ||
                ExpressionHelper.isCompositeNode(currentNode.parent) && (currentNode.parent!!.parent == null || ExpressionHelper.isFractionNode(currentNode.parent!!.parent))
    }

    /**
     * Whether the current node is a fraction operator node with status 0.
     */
    private fun isAtGroupStart(): Boolean {
        val node = currentNode ?: return false
        val status = node.status

        return node is OpNode && (
               node.type == Operator.FRACTION) &&
               status == 0
    }

    /**
     * If the current number holds only a minus sign, replaces it by a placeholder, a minus
     * operator and a new placeholder that gets the focus.
     */
    fun insertFraction() {
        val node = currentNode

        if (ExpressionHelper.isNumberNode(node)) {

            val number = node as EditableNumber

            val value = ExpressionHelper.numberTextOf(number)!!

            if (value.isLoneMinus()) {
                val pl = PlaceholderNode()

                val parent = number.parent
                if (parent != null && ExpressionHelper.isCompositeNode(parent)) {
                    val fn = parent as Compound

                    val index = fn.indexOfChild(node)
                    fn.removeOperand(index)
                    fn.insertOperand(index, PlaceholderNode())
                    fn.insertOperator(index, Operator.MINUS)
                    fn.insertOperand(index + 1, pl)
                } else {
                    replaceNode(node, ExpressionHelper.buildOperatorNode(PlaceholderNode(), Operator.MINUS, pl))
                }

                // Set the session node for possible entry of operator
                setSession(pl)

                pl.setStatus(0)
            }
        }
    }

    /**
     * Inserts the saved page after placing [Operator.MULTIPLY]; shows a message if
     * there is no saved page.
     */
    fun applyInput(option: ColorRole2) {
        val page = readSavedPage()
        val flag = (option == ColorRole2.INSERT_COLLAPSED || option == ColorRole2.INSERT)
        if (page == null) {
            layout?.showMessage(StringDecoder.decode(""), true)
            return
        }
        if (!tryInsertOperator(Operator.MULTIPLY, flag)) {
            return
        }
        if (option == ColorRole2.INSERT_CONSUME_CURRENT) {
            consumeCurrent()
            if (ExpressionHelper.isFractionNode(page)) {
                loadSelection()
            }
        } else if (option == ColorRole2.INSERT_CONSUME_TAIL) {
            consumeTail()
        }
        if ((currentState!! as StackState).store.inverted) {
            (currentState as StackState).store.inverted = false
        }
        insertPage(page, false, false)
    }

    /** Whether the current number or placeholder is the first child of its operator node. */
    fun isDirectlyInGroup(): Boolean {
        val node = currentNode
        return (node is EditableNumber ||
                node is PlaceholderNode) &&
                node === (node.parent as OpNode).getChild2(0)
    }

    /**
     * @return `true` if the current node is the first child of its operator node
     * and has status 0, `false` otherwise.
     */
    fun isAtFirstChild(): Boolean {
        val node = currentNode!!
        val status = node.status

        return isDirectlyInGroup() &&
                status == 0
    }

    /**
     * Detaches the cursor if it is at the start of a fraction operator node.
     */
    fun leaveIfAtStart() {

        if (isAtGroupStart()) {
            detachHandle()
        }
    }

    /**
     * Runs the action for the given option.
     *
     * @return `true` if the option was handled.
     */
    override fun supports(option: ColorRole2): Boolean {
        Logger.instance.log("" + option + "" + renderer.root)

        when (option) {

            ColorRole2.EVALUATE -> {
                evaluate()
                return true
            }

            ColorRole2.INSERT_COLLAPSED,
            ColorRole2.INSERT_CONSUME_CURRENT,
            ColorRole2.INSERT_CONSUME_TAIL,
            ColorRole2.INSERT
                -> {
                applyInput(option)
                return true
            }

            ColorRole2.EVALUATE_AND_COLLAPSE -> {
                evaluateAndCollapse()
                return true
            }

            ColorRole2.CONVERT -> {
                applyConversion()
                return true
            }

            ColorRole2.COMMIT -> {
                commit()
                return true
            }

            ColorRole2.EXPONENT_LEFT,
            ColorRole2.EXPONENT_RIGHT
                -> {
                applyExponent(option)
                return true
            }

            ColorRole2.EDIT_SELECTION_FIRST,
            ColorRole2.EDIT_SELECTION_SECOND,
            ColorRole2.EDIT_SELECTION_THIRD,
            ColorRole2.EDIT_SELECTION_FOURTH,
            ColorRole2.EDIT_SELECTION_FIFTH,
            ColorRole2.EDIT_SELECTION_SIXTH
                -> {
                editSelection(option)
                return true
            }

            else
                -> {
                return false
            }
        }
    }

    /**
     * Extracts the marked range of the root (if a result is pending) or of the pending page,
     * simplifying the latter.
     */
    fun buildPreview(): GameNode? {
        if (hasPendingResult()) {
            val root = (currentState!! as StackState).store.root!!
            val range = LayoutRules.extractRange(root)
            if (range == null) {
                return null
            }
            return range
        }

        val lastPage = findPendingPage()
        if (lastPage != null) {
            val range = LayoutRules.extractRange(lastPage)
            if (range == null) {
                return null
            }
            return ExpressionSimplifier(this).simplifyExpression(range)
        }

        return null
    }

    // Shows the value of the current selection, then clears the result marks.
    fun evaluate() {
        displayCurrentValue()
        onPageChanged()
    }

    /**
     * Shows the value of the current selection, then applies the conversion.
     */
    fun evaluateAndCollapse() {
        displayCurrentValue()
        applyConversion()
    }

    /**
     * Turns off the store's inverted state when no node is current and moves
     * the cursor to the end of the root.
     */
    fun finalizeEdit() {
        synchronized(sharedLock) {

            if (!(currentState!! as StackState).store.inverted || currentNode != null) {
                return
            }

            val winningNode = (currentState as StackState).store.root

            (currentState as StackState).store.inverted = false

            winningNode!!.markUpward()

            winningNode.stepRightmost()
            applyUpdate(DisplayMode.CONTENT)

            notifyChanged()
        }
    }

    /** Formats the preview value and passes it to the layout. */
    fun displayCurrentValue() {

        val selection = buildPreview()

        if (selection != null) {
            store!!.setVerbose(true)
            val strRes = store!!.formatTrimmed(selection)
            layout?.showResult(strRes)
        }
    }

    /**
     * Whether the store's root has a left result.
     */
    fun hasPendingResult(): Boolean {
        val byPieces = (currentState!! as StackState).store.root!!.getResultFor(Side.LEFT) != null
        return byPieces
    }

    /**
     * Returns the fraction operator node at the cursor: the current node itself, or the
     * parent of the current number or placeholder.
     */
    fun findFraction(): OpNode? {
        val node = currentNode ?: return null

        if (node is OpNode) {
            if (node.type == Operator.FRACTION) {
                return node
            }
        }

        if (node is EditableNumber ||
                node is PlaceholderNode) {
            var parent = node.parent

            if (parent != null) {

                if (parent is OpNode) {
                    parent = if (parent.type == Operator.FRACTION) parent else null

                    return parent
                }
            }
        }
        return null
    }

    /**
     * Inserts a node at the index derived from the root's left or right result position.
     */
    fun applyExponent(option: ColorRole2) {
        val root = (currentState!! as StackState).store.root ?: return

        val leftPosition = root.getResultFor(Side.LEFT) ?: return

        val rightPosition = root.getResultFor(Side.RIGHT) ?: return

        onPageChanged() // clear previous marks

        val at: Int

        if (ExpressionHelper.isFractionNode(root)) {
            at = if (option == ColorRole2.EXPONENT_LEFT) {
                ExpressionHelper.commonAncestorDistance(root, leftPosition.node)
                        ?: return
            } else {
                (ExpressionHelper.commonAncestorDistance(root, rightPosition.node)
                        ?: return) + 1
            }
        } else {
            at = if (option == ColorRole2.EXPONENT_LEFT) 0 else 1
        }

        insertNodeAt(at)

        updateDisplay()

        applyUpdate(DisplayMode.CONTENT)
    }

    /**
     * Whether the current node is an operator node with status 1.
     */
    private fun isAtDenominatorStart(): Boolean {
        val node = currentNode!!
        val status = node.status

        return node is OpNode &&
                status == 1
    }

    /**
     * Placeholder nodes can always be replaced; number nodes only if they are neither
     * read-only nor complete, and hold no fraction when [fraction] is set.
     */
    fun isReplaceable(node: GameNode?, fraction: Boolean): Boolean {
        if (node is PlaceholderNode) {
            return true
        }

        if (node !is EditableNumber) {
            return false
        }

        val numberHolder = node

        return (!numberHolder.isReadOnly() &&
                !numberHolder.isComplete() &&
                (!numberHolder.hasFraction() || !fraction))
    }

    /**
     * Evaluates the marked range of the root if a result is pending, otherwise
     * simplifies the marked range of the pending page.
     */
    override fun getLastPage(): GameNode? {

        if (hasPendingResult()) {
            val topState = (currentState!! as StackState).store.root!!
            val topExpression = LayoutRules.extractRange(topState) ?: return null

            return evaluateNode(topExpression)
        }

        val lastPage = findPendingPage()
        if (lastPage != null) {
            val evaluation = LayoutRules.extractRange(lastPage) ?: return null

            return ExpressionSimplifier(this).simplifyExpression(evaluation)
        }

        return null
    }

    override fun computeMode(): AngleMode {
        return policy
    }

    /** Inserts the children of [items] next to the last node and focuses the last inserted one. */
    fun insertItems(items: CompoundExpression) {

        val node = findLastNode()!!

        val wasWinLeft = node.isWonByFirst

        val fn: CompoundExpression
        var index: Int

        if (node.parent == null) {
            fn = CompoundExpression()

            replaceNode(node, fn)

            fn.addChild(node)
            index = 0
        } else {
            fn = node.parent as CompoundExpression
            index = fn.indexOfChild(node)
        }

        // Placeholder node is replaced
        if (ExpressionHelper.isPlaceholderNode(node)) {
            fn.removeChildAt(index)
        } else if (!wasWinLeft) {
            index++
        }

        for (item in items.childList!!) {
            fn.insertChild3(index, item)
            index++
        }

        // Set as focused buffer
        index--
        val last = fn.getChild3(index)

        setSession(last)

        // Focus rightmost position
        last.stepRightmost()
    }
}
