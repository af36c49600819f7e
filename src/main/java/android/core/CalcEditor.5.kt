package android.core

// One part of the CalcEditor class: mode cycling, row insertion, stack lifting,
// state application and node merging. The other members used here are declared
// in the other parts of the class.
open class CalcEditor : BaseEditor(), ResultListener {
    @JvmField
    val history = History(null)


    open fun evaluateInput() {
        if (layout != null && layout!!.isHandling) {
            layout!!.handleAction()
        } else {
            val current = mode
            // Each mode switches on to the next one.
            when (current.ordinal) {
                0 -> changeMode(current, State.SECOND)
                1 -> changeMode(current, State.THIRD)
                2 -> changeMode(current, State.FIRST)
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }

    override fun reset() {
        onPageChanged()

        var node: Node? = currentNode

        while (node != null) {
            if (Arithmetic2.isSpecialNode(node)) {
                break
            }

            node = node.parent
        }

        if (node == null) {
            return
        }

        val group = node as Group

        val columns = group.getColumnCount(true)
        val rows = group.rowCount
        group.resize(rows + 1, columns)
        group.markDirty()
        val cell = group.getCell(rows, 0)
        cell.propagateResult()
        cell.stepLeftmost()

        applyInput(Update.EDIT)
    }

    override fun changeMode(from: State, to: State) {
        synchronized(BaseEditor.lock) {
            try {
                onBeforeLoad()
                val op = mapTransition(from, to)
                if (op == Constants.NONE) {
                    return
                }
                pressFunction(op, null)
            } catch (e: CalcException) {
                showError(e.error)
            }
            applyInput(Update.EDIT)
        }
    }


    fun liftStack() {
        val node = currentNode!!
        val atStart = node.status == 0

        val parent = node.parent
        var left: Node? = null
        var right: Node? = null
        var anchor: Node = node

        if (Arithmetic2.isCompositeNode(parent)) {
            val compound = parent as Compound
            val index = compound.indexOfChild(node)
            if (atStart && index > 0 && compound.getOperator(index - 1) == Constants.ADJACENT) {
                val opIndex = index - 1
                val previous = compound.getOperand(opIndex)
                if (isReplaceable(previous, true)) {
                    compound.removeOperand(opIndex)
                    compound.removeOperatorAt(opIndex)
                    left = previous
                    if (isReplaceable(node, false)) {
                        right = node
                    }
                } else {
                    compound.setOperator(opIndex, Constants.SEPARATE)
                    if (isReplaceable(node, true)) {
                        left = node
                    }
                }
            } else if (!atStart && index < compound.childCount - 1 && compound.getOperator(index) == Constants.ADJACENT) {
                val leftCandidate: Node?
                if (isReplaceable(node, true)) {
                    leftCandidate = node
                } else {
                    compound.setOperator(index - 1, Constants.SEPARATE)
                    leftCandidate = null
                }

                val next = compound.getOperand(index + 1)
                left = leftCandidate
                if (isReplaceable(next, false)) {
                    compound.removeOperand(index)
                    compound.removeOperatorAt(index)
                    right = next
                    anchor = next
                }
            }
        }

        val operation = OpNode()
        operation.setMode(Constants.LIFTED)
        if (!atStart && left == null && isReplaceable(anchor, true)) {
            left = anchor
        }

        // A negative constant on the right hands its sign over to the left operand.
        var createdSign = false
        if (atStart && right == null && isReplaceable(anchor, false) && left !== anchor) {
            if (anchor is Constant) {
                val buffer = anchor.buffer!!
                if (buffer.isNegative) {
                    anchor.toggleSign()
                    if (left !is Constant) {
                        left = Constant("-" + "", Direction.DEFAULT)
                        createdSign = true
                    } else {
                        left.toggleSign()
                    }
                }
            }

            right = anchor
        }

        if (left !== anchor && right !== anchor) {
            appendNode(operation)
        } else {
            replaceNode(anchor, operation)
        }

        val leftOperand: Node = left ?: Placeholder2()
        var target: Node = right ?: Placeholder2()

        val empty = Placeholder2()
        operation.insertChild2(0, leftOperand)
        operation.insertChild2(1, target)
        operation.insertChild2(2, empty)
        if (leftOperand is Placeholder2 || createdSign) {
            target = leftOperand
        }

        setSession(target)
        if (target === leftOperand) {
            target.stepRightmost()
        } else {
            target.stepLeftmost()
        }
    }

    fun startNewEntry() {
        val converted = if (hasPendingResult()) {
            val root = (cursor!! as Calculator).store.root!!
            val extracted = LayoutRules.extractRange(root)
            applyConversion()
            extracted
        } else {
            null
        }

        onBeforeLoad()
        processOperator(false, Constants.TABLE)

        val group = Group()
        group.resize(1, 1)
        val content: Node = converted ?: Placeholder2()
        group.setCell(0, 0, content)
        group.addExtraCells()
        appendNode(group)

        val cell = group.getChild(0)
        setSession(cell)
        cell.stepLeftmost()
        updateDisplay()
    }

    override fun onStart() {
        val node = (cursor!! as Calculator).defaultPiece
        if (node != null) {
            bindTrack(if (Arithmetic2.isAutoCollapsible(node)) AngleMode.COLLAPSED else AngleMode.EXPANDED, null)
        }
    }

    open fun commitValue() {
        val currentLayout = layout!!
        val decimal = currentLayout.decimalValue
        if (decimal != null) {
            onBeforeLoad()
            var number = Arithmetic2.numberFromDecimal(decimal)
            insertNumber(number, true, false)
        }

        cursor!!.setFlagged(false)
    }

    override fun applyState(state: Constants) {
        onBeforeLoad()

        var direction = Direction.DEFAULT

        when (state.ordinal) {
            242 -> direction = Direction.LEFT
            243 -> direction = Direction.RIGHT
            244 -> {}
            245 -> direction = Direction.CENTER
            else -> Preconditions.fail(StringDecoder.decode(""))
        }

        cursor!!.setAngle(direction)
        applySession()
        cursor!!.setFlagged(false)
        if (layout != null) {
            layout!!.reset()
        }

        refreshFlags()
        (cursor as Calculator).store.reevaluate(true)
        updateDisplay()

        val node: Node? = currentNode

        if (node is Constant) {
            node.stepRightmost()
        }
    }

    override fun handleInput(input: State) {
        super.handleInput(input)

        val root = (cursor!! as Calculator).store.root!!
        root.refresh(false)
        updateDisplay()
    }

    override fun stopPlayback() {
        super.stopPlayback()

        val root = (cursor!! as Calculator).store.root!!
        root.refresh(false)
        updateDisplay()
    }

    open fun onCommit() {
        if ((cursor!! as Calculator).store.isInverted()) {
            onStart()
            return
        }

        val inserted = tryInsertOperator(Constants.EXPONENT, true)
        if (!inserted) {
            return
        }

        handleNegation()

        val node = currentNode
        (node as Constant).insertExponentSign()
        updateDisplay()
    }

    fun setSignFlag(node: Node, flag: Boolean) {
        if (Arithmetic2.isGroupNode(node)) {
            (node as GroupNode).locked2 = flag
            return
        }
        Preconditions.checkPlain(flag)
    }

    fun mergeNodes(first: Node, second: Node?, isOpFirst: Boolean): Node {
        Preconditions.checkPlain(Arithmetic2.isGroupNode(first) || Arithmetic2.isOperatorNode(first))

        Preconditions.checkPlain(second == null || Arithmetic2.isGroupNode(second) || Arithmetic2.isOperatorNode(second))

        var focus: Node = currentNode!!
        var status = focus.status
        val result: Node

        if (Arithmetic2.isGroupNode(first) && (Arithmetic2.isGroupNode(second) || second == null)) {
            if (isOpFirst) {
                setSignFlag(second!!, false)
                setSignFlag(first, true)
            } else {
                setNodeFlag(second!!, false)
                setNodeFlag(first, true)
            }

            val parent = second.parent
            if (parent is Compound) {
                if (isOpFirst) {
                    adoptChildren(parent, first.parent!!, parent.indexOfChild(second))
                } else {
                    insertChild(parent, first.parent!!, parent.indexOfChild(second) + 1)
                }
            }

            result = first
        } else if (Arithmetic2.isGroupNode(first) && Arithmetic2.isOperatorNode(second)) {
            if (isOpFirst) {
                val operation = second as OpNode
                result = operation

                val group = GroupNode()
                group.locked2 = false
                group.forced = operation.enabled
                operation.enabled = true

                if (Arithmetic2.isCompositeNode(operation.getChild(0)) && operation.getChild(0).childCount > 1) {
                    val compound = operation.getChild(0) as Compound
                    Preconditions.checkPlain(compound.getChild(0) == first)

                    val inner = Compound()
                    inner.insertOperand(0, Placeholder2())
                    insertChild(compound, inner, 1)
                    group.replaceChild(inner)
                    operation.insertChild(0, first.getChild(0))
                    replaceNode(operation, group)
                    inner.setOperand(0, operation)
                } else {
                    group.replaceChild(Placeholder2())
                    operation.insertChild(0, first.getChild(0))
                    replaceNode(operation, group)
                    group.replaceChild(operation)
                }

                if (first.marked && first.status != -1) {
                    status = operation.maxStatus
                    focus = operation
                }

                if (Arithmetic2.isCompositeNode(group.parent)) {
                    val compound = group.parent!! as Compound
                    val index = compound.indexOfChild(group)
                    if (index > 0) {
                        adoptChildren(compound, group.getChild(), index)
                    }
                }
            } else {
                setNodeFlag(first, true)
                val operation = second as OpNode
                setNodeFlag(operation, false)
                if (Arithmetic2.isCompositeNode(operation.parent)) {
                    val compound = operation.parent!! as Compound
                    val index = compound.indexOfChild(operation)
                    if (index < compound.childCount - 1) {
                        insertChild(compound, operation.getChild(0), index + 1)
                    }
                }

                result = operation.getChild(0)
            }
        } else {
            if (Arithmetic2.isOperatorNode(first) && Arithmetic2.isGroupNode(second)) {
                val operation = first as OpNode

                if (!operation.enabled) {
                    if (Arithmetic2.isCompositeNode(operation.parent)) {
                        if (operation.parent === (second as GroupNode).getChild()) {
                            val compound = operation.parent!! as Compound
                            val index = compound.indexOfChild(operation)
                            insertChild(compound, operation.getChild(0), index + 1)
                        }
                    }

                    operation.enabled = true
                    val group = second as GroupNode
                    group.forced = false
                    if (Arithmetic2.isCompositeNode(group.parent)) {
                        val compound = group.parent!! as Compound
                        val index = compound.indexOfChild(second)
                        insertChild(compound, group.getChild(0), index + 1)
                    }
                } else {
                    Preconditions.failEmpty()
                }
            } else if (Arithmetic2.isOperatorNode(first) && Arithmetic2.isOperatorNode(second) && !isOpFirst) {
                val operation = first as OpNode
                val other = second as OpNode

                if (Arithmetic2.isCompositeNode(other.getChild(0))) {
                    val compound = other.getChild(0) as Compound
                    val index = compound.indexOfChild(operation)
                    insertChild(compound, operation.getChild(0), index + 1)
                }

                operation.enabled = other.enabled
                other.enabled = false
                if (Arithmetic2.isCompositeNode(other.parent)) {
                    val compound = other.parent as Compound
                    val index = compound.indexOfChild(other)
                    insertChild(compound, other.getChild(0), index + 1)
                }
            } else {
                Preconditions.failEmpty()
            }

            result = first
        }

        setSession(focus)
        focus.setStatus(status)
        if (focus === first && status == 0) {
            detachHandle()
        }

        return result
    }
}
