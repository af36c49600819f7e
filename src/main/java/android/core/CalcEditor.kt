package android.core

// This file holds the first part of the CalcEditor class: its state and history, plus the
// code that edits, wraps, merges and reduces the expression tree and the operator handling.
// Members declared in other parts that this part uses:
// fun updateDisplay()
// fun getRenderer(): ExprHolder
// fun isAtPowerEnd(): Boolean
// fun isInsideFunction(): Boolean
// private fun isWrappedInBrackets(): Boolean
// fun isSingleFractionOperand(): Boolean
// fun applyOperator(op: Operator, flag: Boolean): Boolean
// fun isAtGroupEnd(): Boolean
// fun isDirectlyInGroup(): Boolean
// fun isAtFirstChild(): Boolean
// fun applyDefaultHandle()
// fun detachHandle()
open class CalcEditor : BaseController(), ResultListener {

    @JvmField
    val mode = CalcMode2.STANDARD

    @JvmField
    val history = History(null)

    init {
        history.setActive(isReady2())
        history.register(this)
    }

    override val section: HistorySection
        get() = this.history

    fun processOperator(flag: Boolean, op: Operator) {
        val status = (cursor!! as StackState).store
        if (status.isInverted()) {
            try {
                val diff = popResult(true, false)
                (cursor as StackState).saveToStore()
                if (flag && diff != null) {
                    val simplifier = ExpressionSimplifier(this)
                    val expr = simplifier.simplifyExpression(diff)
                    placeResult(expr, false, true)
                }
            } catch (e: EvaluationException) {
                placeResult(PlaceholderNode(), false, true)
            }

        }
        val flag1 = this.currentNode == null
        if (flag1) {
            val node = status.root
            this.setSession(node)
            node!!.stepRightmost()
            Logger.main.debug(Cursor.unscrambleText(""))
        }
        val atGroupEnd = this.isAtGroupEnd()
        val atPowerEnd = this.isAtPowerEnd()
        if (atGroupEnd || atPowerEnd) {
            val node = this.currentNode!!
            val groupNode = node.parent
            var target = node
            if (!atGroupEnd) {
                target = groupNode!!.getChild(groupNode.indexOfChild(node) - 1)
            }
            // Operators listed here keep the cursor attached to the preceding node
            val deactivate = when (op.category()) {
                KeyCategory.DIGIT -> target is EditableNumber || target is PlaceholderNode
                KeyCategory.OPERATOR -> true
                KeyCategory.FUNCTION, KeyCategory.CONSTANT, KeyCategory.COMMAND -> false
                KeyCategory.SPECIAL -> op.ordinal == 14 || op.ordinal == 72
            }
            if (deactivate && atPowerEnd) {
                this.applyDefaultHandle()
            } else if (!deactivate && atGroupEnd) {
                this.detachHandle()
            }
        }
        if (this.isWrappedInBrackets() && this.isAtFirstChild()
            && (!op.isPostfix() || op.category() != KeyCategory.DIGIT)) {
            this.applyDefaultHandle()
        }
        val operator = Operator.TEMPLATE
        if (op === operator && this.isSingleFractionOperand()) {
            val templateNode = this.currentNode!!
            this.setSession(templateNode.getChild(3))
            templateNode.getChild(3).setStatus(1)
        }
        if (op === Operator.CLEAR || op.category() == KeyCategory.FUNCTION) {
            if (this.isInsideFunction()) {
                val current = this.currentNode
                if (!ExpressionHelper.isPlaceholderNode(current)) {
                    val placeholder = PlaceholderNode()
                    this.replaceNode(current!!, placeholder)
                }
            }
        }
        val root = status.root!!
        val errorCode = root.getNodeType()
        if (errorCode == ErrorCode2.SYNTAX
            || errorCode == ErrorCode2.MATH
            || errorCode == ErrorCode2.DOMAIN
            || errorCode == ErrorCode2.OVERFLOW) {
            root.refresh(true, true)
        }
    }

    override fun getTitle(): String {
        val root = (cursor!! as StackState).store.root!!
        val copy = root.duplicate(false)
        copy.hasWinningChild()
        val formatter = getFormatter()!!
        formatter.setVerbose(true)
        val history = getFormatter()!!
        return history.formatTrimmed(copy)
    }

    override fun createCursor(): EditorCursor {
        return StackState()
    }

    final override fun isReady2(): Boolean {
        return RemoteConfigHelper.isFeatureEnabled()
    }

    public override fun commitInput(): Boolean {
        var state = false
        synchronized(LOCK) {
            onBeforeLoad()
            state = super.commitInput()
            val renderer = cursor!! as StackState
            val container = renderer.store.root
            if (container!!.getOpen()) {
                updateDisplay()
            }
        }
        return state
    }

    override fun onBeforeLoad() {
        val states = this.history
        states.reset()
    }

    override fun setSession(node: GameNode?) {
        this.currentNode
        val status = (cursor!! as StackState).store
        status.detach(node!!)
        this.notifyChanged()
    }


    fun appendNode(node: GameNode) {
        node.refresh(false)
        val current = this.currentNode
        var newStatus = 0
        if (this.isWrappedInBrackets() || current !is PlaceholderNode) {
            this.applyOperator(Operator.MULTIPLY, false)
            val mainNode = this.currentNode!!
            val state = mainNode.getStatus()
            val helper = ExpressionHelper
            val parent2: FormulaChain
            if (helper.isCompositeNode(mainNode.parent)) {
                parent2 = mainNode.parent as FormulaChain
                newStatus = parent2.indexOfChild(mainNode)
            } else {
                parent2 = FormulaChain()
                this.replaceNode(mainNode, parent2)
                parent2.insertOperand(0, mainNode)
            }

            val chain = parent2
            if (state == 0) {
                chain.insertOperand(newStatus, node)
                chain.insertOperator(newStatus, helper.combinedOperatorType(node, mainNode))
            } else {
                val type = helper.combinedOperatorType(mainNode, node)
                chain.insertOperator(newStatus, type)
                chain.insertOperand(newStatus + 1, node)
            }
        } else {
            this.replaceNode(current, node)
            this.setSession(node)
            node.stepLeftmost()
            return
        }

        this.setSession(node)
        node.stepLeftmost()
    }

    private fun wrapWithOperator(operator: Operator?) {
        val current = this.currentNode!!
        val maxStatus = current.getStatus()
        Preconditions.checkPlain(current is EditableNumber && maxStatus < current.getMaxStatus())
        val number = current as EditableNumber
        val oldLeft = number.leftPart

        val optimizedLeft = EditableNumber(oldLeft.getNumberType())
        optimizedLeft.setState(NodeMode.PLAIN, oldLeft, true)
        val oldRight = number.splitAfterCursor()

        val optimizedRight = EditableNumber(oldRight.getNumberType())
        optimizedRight.setState(NodeMode.PLAIN, oldRight, true)

        if (number.isInExponent()) {
            optimizedRight.setInExponent(true)
        }

        val nodeParent = number.parent
        val parent: FormulaChain
        var index = 0

        if (nodeParent != null && nodeParent is FormulaChain) {
            parent = nodeParent
            index = parent.indexOfChild(number)
            parent.removeOperand(index)
        } else {
            parent = FormulaChain()
            this.replaceNode(number, parent)
        }

        parent.insertOperand(index, optimizedLeft)
        parent.insertOperator(index, operator ?: Operator.MULTIPLY)
        parent.insertOperand(index + 1, optimizedRight)
        this.setSession(optimizedLeft)
        optimizedLeft.stepRightmost()
    }

    fun replaceWithNumber(node: GameNode): EditableNumber {
        val number = EditableNumber(getNumberType())
        this.replaceNode(node, number)
        return number
    }

    private fun insertOperator(op: Operator?) {
        val node = this.currentNode!!
        val status = node.getStatus()
        val nodeGroup = node.parent as GroupNode2
        var i = 0
        Preconditions.checkPlain(nodeGroup.getType() == Operator.MIXED_FRACTION)
        if (this.isDirectlyInGroup()) {
            val isNumber = node is EditableNumber
            Preconditions.checkPlain((isNumber || node is PlaceholderNode) && status > 0)
            Preconditions.checkPlain(node.parent != null && node.parent is GroupNode2)
            val replacement: GameNode
            if (isNumber) {
                val number = node as EditableNumber
                val leftPart = number.leftPart
                val left = EditableNumber(leftPart.getNumberType())
                replacement = left
                left.setState(NodeMode.PLAIN, leftPart, true)
                if (status == number.getMaxStatus()) {
                    this.replaceNode(node, PlaceholderNode())
                } else {
                    number.setState(NodeMode.PLAIN, number.splitAfterCursor(), true)
                }
            } else {
                replacement = PlaceholderNode()
            }

            val parent2: FormulaChain
            val parent2Parent = nodeGroup.parent
            if (parent2Parent != null && parent2Parent is FormulaChain) {
                parent2 = parent2Parent
                i = parent2.indexOfChild(nodeGroup)
            } else {
                parent2 = FormulaChain()
                this.replaceNode(nodeGroup, parent2)
                parent2.insertOperand(0, nodeGroup)
            }

            parent2.insertOperand(i, replacement)
            parent2.insertOperator(i, if (op == null) Operator.MULTIPLY else op)
            this.setSession(replacement)
            replacement.stepRightmost()
            return
        }

        // Split the three-part group into its first part and a two-part fraction
        val parent3: FormulaChain
        val index: Int
        val groupParent = nodeGroup.parent
        if (groupParent != null && groupParent is FormulaChain) {
            parent3 = groupParent
            index = parent3.indexOfChild(nodeGroup)
            parent3.removeOperand(index)
        } else {
            parent3 = FormulaChain()
            this.replaceNode(nodeGroup, parent3)
            index = 0
        }
        val whole = nodeGroup.getArg(0)
        val numerator = nodeGroup.getArg(1)
        val denominator = nodeGroup.getArg(2)
        val fraction = GroupNode2()
        fraction.setType(Operator.FRACTION)
        fraction.setArg(0, numerator)
        fraction.setArg(1, denominator)
        parent3.insertOperand(index, whole)
        parent3.insertOperator(index, Operator.ADD)
        parent3.insertOperand(index + 1, fraction)
        this.setSession(node)
        node.setStatus(status)
    }

    fun replaceNode(current: GameNode, replacement: GameNode) {
        val isMarked = replacement.getMarked()
        val replacementStatus = if (isMarked) replacement.getStatus() else -1
        val wasMarked = current.getMarked()
        var currentStatus = -1

        if (wasMarked) {
            currentStatus = current.getStatus()
            val controller = cursor!! as StackState
            val currentRoot = controller.store.root
            currentRoot!!.resetUpward()
        }

        val currentParent = current.parent
        if (current.isPlaceholder()) {
            currentParent!!.onChildChanged(current)
        }

        if (currentParent != null) {
            currentParent.insertChild(currentParent.indexOfChild(current), replacement)
            replacement.parent = currentParent
            current.parent = null
        } else {
            replacement.parent = null
            val provider = cursor!! as StackState
            provider.store.root = replacement
        }

        if (isMarked) {
            this.setSession(replacement)
            if (replacementStatus != -1) {
                replacement.setStatus(replacementStatus)
            } else {
                replacement.stepRightmost()
            }
        } else if (wasMarked) {
            this.setSession(replacement)
            if (currentStatus != -1) {
                if (currentStatus == 0) {
                    replacement.stepLeftmost()
                } else {
                    replacement.stepRightmost()
                }
            }
        }
    }

    fun simplifyGroup(fc: FormulaChain) {
        var i = 0
        val tail = fc.childCount - 1

        while (i < tail) {
            if (ExpressionHelper.isNumberNode(fc.getOperand(i)) && fc.getOperator(i) === Operator.IMPLICIT_MULTIPLY) {

                val nodeAtIndex = fc.getChild(i + 1)
                if (ExpressionHelper.isNumberNode(nodeAtIndex) || ExpressionHelper.isUnaryOperatorNode(nodeAtIndex) || ExpressionHelper.isBinaryOperatorNode(nodeAtIndex)) {
                    fc.setOperator(i, Operator.MULTIPLY)
                }
            }
            i++
        }
    }

    fun mergeGroup(fc: FormulaChain, simplifyParent: Boolean) {
        val shouldSimplifyParent = simplifyParent
        Preconditions.checkPlain(fc.parent != null)
        Preconditions.checkPlain(fc.parent is FormulaChain)
        var currentMark: GameNode? = null
        var currentStatus = -1
        if (fc.getMarked()) {
            currentMark = this.currentNode!!
            currentStatus = currentMark.getStatus()
        }

        val parent = fc.parent as FormulaChain
        val indexOfChild = parent.indexOfChild(fc)
        parent.removeOperand(indexOfChild)

        val childCount = fc.childCount

        var offset = 0
        for (idx in 0 until childCount) {
            val nodeAtIndex = fc.getOperand(0)
            if (idx == 0 && ExpressionHelper.isPlaceholderNode(nodeAtIndex)) {
                val placeholderNode = nodeAtIndex as PlaceholderNode
                if (placeholderNode.getNeedsBracketing() && indexOfChild > 0) {
                    val previous = indexOfChild - 1
                    if (parent.getOperator(previous) === Operator.IMPLICIT_MULTIPLY) {
                        if (currentMark == nodeAtIndex) {
                            val parentCurrentNode = parent.getOperand(previous)
                            currentMark = parentCurrentNode
                            currentStatus = parentCurrentNode.getMaxStatus()
                        }

                        fc.removeOperand(0)
                        if (childCount == 1) {
                            parent.removeOperatorAt(previous)
                            break
                        }

                        parent.setOperator(previous, fc.getOperator(0))
                        --offset
                        continue
                    }
                }
            }

            fc.removeOperand(0)
            parent.insertOperand(indexOfChild + idx + offset, nodeAtIndex)

            if (idx < childCount - 1) {
                var leftOperator: Operator = fc.getOperator(idx)
                if (leftOperator === Operator.IMPLICIT_MULTIPLY && idx == 0 && ExpressionHelper.isNumberNode(nodeAtIndex) && indexOfChild > 0 && ExpressionHelper.isNumberNode(parent.getChild(indexOfChild - 1))) {
                    leftOperator = Operator.MULTIPLY
                }

                parent.insertOperator(indexOfChild + idx + offset, leftOperator)
            }
        }

        if (shouldSimplifyParent) {
            simplifyGroup(parent)
        }

        if (currentMark != null) {
            this.setSession(currentMark)
            currentMark.setStatus(currentStatus)
        }
    }

    fun reduceNode(start: GameNode?) {
        var focus = this.currentNode!!
        var focusStatus = focus.getStatus()
        var node: GameNode? = start

        do {
            val count = node!!.childCount
            val next: GameNode
            if (node is FormulaChain) {
                if (count > 1) {
                    val last = count - 1
                    if (node.getChild(last) is PlaceholderNode) {
                        val operatorIndex = count - 2
                        if (node.getOperator(operatorIndex) === Operator.IMPLICIT_MULTIPLY) {
                            if (focus === node.getOperand(last)) {
                                focus = node.getOperand(operatorIndex)
                                focusStatus = node.getOperand(operatorIndex).getMaxStatus()
                            }

                            node.removeOperand(last)
                            node.removeOperatorAt(operatorIndex)
                        }
                    }
                }

                if (node.childCount == 1) {
                    Preconditions.checkPlain(node.operatorCount == 0)
                    next = node.getChild(0)
                    this.replaceNode(node, next)
                } else {
                    if (node.parent != null && node.parent is FormulaChain) {
                        val outer = node.parent
                        this.mergeGroup(node, true)
                        val moved = this.currentNode
                        if (moved != focus) {
                            focusStatus = moved!!.getStatus()
                            focus = moved
                        }
                        node = outer!!.getChild(0)
                    }
                    next = node
                }
            } else {
                next = node
            }

            node = next.parent
        } while (node != null)

        this.setSession(focus)
        focus.setStatus(focusStatus)
    }

    private fun notifyChanged() {
        val activity = this.layout
        activity?.redraw()

    }

    override fun resolveDevice(result: EntryKind): AngleUnit {
        var angleUnit: AngleUnit = AngleUnit.DEGREE
        if (result == EntryKind.ANSWER || result == EntryKind.MEMORY) {
            angleUnit = AngleUnit.RADIAN
        }

        return angleUnit
    }

    override fun resolveMode2(result: EntryKind): AngleUnit {
        var angleUnit: AngleUnit = AngleUnit.DEGREE
        if (result == EntryKind.ANSWER || result == EntryKind.MEMORY) {
            angleUnit = AngleUnit.RADIAN
        }

        return angleUnit
    }

    override fun getFilter(): CalcMode2 {
        return this.mode
    }

    override fun restoreChildren(states: Version) {
        super.restoreChildren(states)
        if (!states.isAtLeast(66)) {
            val nodes = (cursor!! as StackState).allNodes()
            val count = ExpressionHelper.sizeOf(nodes)
            var index = 0
            while (index < count) {
                val node = ExpressionHelper.nodeAt(nodes, index)
                index++
                upgradeNode(node)
            }
        }
    }

    fun getHistory(): ChildNode {
        return this.history
    }

    val currentNode: GameNode?
        get() {
            val status = (cursor!! as StackState).store
            return status.lastNode()
        }

    fun autoCollapse() {
        val n = this.currentNode
        if (n != null) {
            val s = n.getStatus()
            if (AppSettings2.isAutoStepEnabled() && ExpressionHelper.isPlaceholderNode(n) && s == 1) {
                n.stepLeftmost()
            }
        }
    }

    override fun refreshState(reload: Boolean, update: Boolean, scroll: Boolean, animate: Boolean) {
        var reload = reload
        synchronized(LOCK) {
            if (this.session!!.isSaveEnabled != this.settings!!.isAutoSave()) {
                this.session!!.isSaveEnabled = this.settings!!.isAutoSave()
                reload = true
            }

            if (reload) {
                this.onBeforeLoad()
            }

            super.refreshState(reload, update, scroll, animate)
            if (reload) {
                val messageId = cursor!! as StackState
                messageId.store.invalidate(true)
                updateDisplay()
            }

            this.notifyChanged()
            this.autoCollapse()
        }

    }

    override fun runLocked(skipUpdate: Boolean, animate: Boolean) {
        super.runLocked(skipUpdate, animate)
        if (!skipUpdate) {
            if (this.getRenderer().root!!.getOpen()) {
                updateDisplay()
            }
        }

    }
}
