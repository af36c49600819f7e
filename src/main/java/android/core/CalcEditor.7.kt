package android.core

open class CalcEditor : BaseEditor(), EditorListener {
    val state = EditorMode.DEFAULT
    val history = History(null)

    fun press(key: Constants) {
        if (!tryInsertOperator(key, true)) return
        onBeforeLoad()
        if (key == Constants.MINUS) {
            val node = getCurrentNode()
            if (Arithmetic2.instance.isNumberNode(node)) {
                val constant = node as Constant
                if (constant.isInExponent() && constant.getStatus() == 1000) {
                    handleKey(Constants.EXPONENT_MINUS)
                    return
                }
            }
        }
        if (key == Constants.TERTIARY_OPERATOR) {
            val session = getCursor()!! as Calculator
            if (session.getStore().isEmpty()) {
                if ((getCursor() as Calculator).getPieces() != null) {
                    bindTrack(
                        if (getPolicy() == AngleMode.TERTIARY) AngleMode.PRIMARY else AngleMode.TERTIARY,
                        null
                    )
                    return
                }
            }
        }
        processOperator(true, key)
        if (applyOperator(key, true)) {
            resetCache()
            updateDisplay()
            notifyUpdate(Update.FULL)
        } else {
            var currentNode = getCurrentNode()!!
            var status = currentNode.getStatus()
            if (Constants.OPERATOR_GROUP.operands().contains(key)) {
                if (!isBeforeEnd() && currentNode.isTerminal()) {
                    normalizeTail()
                    currentNode = getCurrentNode()!!
                    status = currentNode.getStatus()
                }
            }
            // Ensure current node is inside an extendable Compound
            if (currentNode.getParent() == null || !(currentNode.getParent() is Compound)) {
                val wrapper = Compound()
                replaceNode(currentNode, wrapper)
                wrapper.insertOperand(0, currentNode)
            }
            val parentNode = currentNode.getParent()
            val compound = parentNode as Compound
            val indexOfChild = compound.indexOfChild(currentNode)
            insert@ do {
                if (status != 0) {
                    if (status != currentNode.getMaxStatus()) {
                        break@insert
                    }
                    if (indexOfChild < compound.getChildCount() - 1) {
                        if (compound.getOperator(indexOfChild) == Constants.IMPLICIT) {
                            compound.setOperator(indexOfChild, key)
                            break@insert
                        }
                    }
                    val placeholder = Placeholder2()
                    compound.insertOperand(indexOfChild + 1, placeholder)
                    compound.insertOperator(indexOfChild, key)
                    setSession(placeholder)
                    placeholder.stepLeftmost()
                    break@insert
                }
                if (indexOfChild > 0) {
                    val previous = indexOfChild - 1
                    if (compound.getOperator(previous) == Constants.IMPLICIT) {
                        compound.setOperator(previous, key)
                        break@insert
                    }
                }
                compound.insertOperand(indexOfChild, Placeholder2())
                compound.insertOperator(indexOfChild, key)
                setSession(currentNode)
                currentNode.stepLeftmost()
            } while (false)
            resetCache()
            if (key == Constants.NOTIFYING_OPERATOR) {
                notifyChanged()
            }
            notifyUpdate(Update.FULL)
            updateDisplay()
        }
    }

    fun pressOperator(key: Constants) {
        Assert.checkPlain(key.arity() >= 2)
        if (!tryInsertOperator(key, false)) return
        onBeforeLoad()
        val pendingResult = hasPendingResult()
        var selection: Node? = null
        if (pendingResult) {
            val session = getCursor()!! as Calculator
            val pieces = session.getStore().getPieces()!!
            if (!LayoutRules.isTrivial(pieces)) {
                selection = LayoutRules.extractRange(pieces)
            }
            applyConversion()
        }
        if (key == Constants.PRIMARY_OPERATOR) {
            val session = getCursor()!! as Calculator
            if (session.getStore().isEmpty()) {
                if ((getCursor() as Calculator).getPieces() != null) {
                    bindTrack(
                        if (getPolicy() == AngleMode.PRIMARY)
                            AngleMode.OFF
                        else AngleMode.PRIMARY,
                        null
                    )
                    return
                }
            }
        }
        if (key == Constants.SECONDARY_OPERATOR) {
            val session = getCursor()!! as Calculator
            if (session.getStore().isEmpty()) {
                if ((getCursor() as Calculator).getPieces() != null) {
                    bindTrack(
                        if (getPolicy() == AngleMode.SECONDARY)
                            AngleMode.OFF
                        else AngleMode.SECONDARY,
                        null
                    )
                    return
                }
            }
        }
        processOperator(true, key)
        applyOperator(Constants.IMPLICIT, true)
        val current = getCurrentNode()!!
        val status = current.getStatus()
        if (key == Constants.SECONDARY_OPERATOR && selection == null) {
            insertWithoutOperand()
        } else {
            var first: Node?
            var second: Node?
            val anchor: Node
            val atStart: Boolean
            if (selection != null) {
                first = if (key == Constants.SECONDARY_OPERATOR && !isReplaceable(selection, true))
                    Placeholder2()
                else
                    selection
                second = Placeholder2()
                anchor = current
                atStart = false
            } else {
                atStart = status == 0
                first = null
                second = null
                var operandAnchor: Node = current
                val parent = current.getParent()
                if (parent is Compound) {
                    val index = parent.indexOfChild(current)
                    if (atStart && index > 0 && parent.getOperator(index - 1) == Constants.IMPLICIT) {
                        // The operand before an implicit operator becomes the first argument
                        val previous = index - 1
                        val operand = parent.getOperand(previous)
                        parent.removeOperatorAt(previous)
                        parent.removeOperandAt(previous)
                        first = operand
                        second = current
                    } else if (!atStart && index < parent.getChildCount() - 1 &&
                        parent.getOperator(index) == Constants.IMPLICIT
                    ) {
                        // The operand after an implicit operator becomes the second argument
                        operandAnchor = parent.getOperand(index + 1)
                        parent.removeOperatorAt(index)
                        parent.removeOperandAt(index)
                        first = current
                        second = operandAnchor
                    }
                }
                anchor = operandAnchor
            }
            val newExpr = OpNode()
            newExpr.setMode(key)
            if (first == null) {
                first = if (atStart) Placeholder2() else anchor
            }
            if (second == null) {
                second = if (atStart) anchor else Placeholder2()
            }
            if (selection != null) {
                appendNode(newExpr)
            } else {
                replaceNode(anchor, newExpr)
            }
            newExpr.insertChild2(0, first)
            newExpr.insertChild2(1, second)
            for (i in 2 until key.arity()) {
                newExpr.insertChild2(i, Placeholder2())
            }
            // The cursor goes to the first argument while it is still empty
            val target: Node = (first as? Placeholder2) ?: second
            setSession(target)
            target.stepLeftmost()
        }
        val updated = getCurrentNode()!!
        validateNode(updated)
        notifyUpdate(Update.FULL)
        updateDisplay()
    }

    fun pressFunction(key: Constants, functionName: String?) {
        var functionKey = key
        var cursorIndex = 0
        if (!tryInsertOperator(key, false)) return
        if (key == Constants.NEW_ENTRY) {
            startNewEntry()
            return
        }
        Assert.checkPlain(key.arity() != -1)
        onBeforeLoad()
        val selection: Node? =
            if (hasPendingResult()) {
                val session = getCursor()!! as Calculator
                val range = LayoutRules.extractRange(session.getStore().getPieces()!!)
                applyConversion()
                range
            } else null
        val cursor = getCursor()!!
        if (cursor.isFlag()) {
            functionKey = normalizeKey(key)
            getCursor()!!.clearFlag()
        }
        processOperator(false, functionKey)
        applyOperator(Constants.IMPLICIT, true)
        val current = getCurrentNode()!!
        // The current node is wrapped when the cursor sits at its start
        val wrapCurrent = functionKey.arity() > 0 && current.getStatus() == 0 && selection == null
        val newExpr = OpNode()
        val argCount = if (functionKey == Constants.USER_FUNCTION) {
            val functions = getCursor()!!.getHistory()
            val function = functions.findFunction(functionName!!) ?: return
            function.getArgCount()
        } else {
            val arity = functionKey.arity()
            if (arity < functionKey.maxArity()) functionKey.arity() + 1 else functionKey.arity()
        }
        val operandIndex = when (functionKey) {
            Constants.DERIVATIVE -> { current.refresh(true); 1 }
            Constants.INTEGRAL -> { current.refresh(true); 2 }
            Constants.SUM, Constants.PRODUCT -> 3
            Constants.LIMIT -> 2
            else -> 0
        }
        current.hasWinningChild()
        for (index in 0 until argCount) {
            val child = if (index == operandIndex && selection != null) {
                selection
            } else if (index == operandIndex && wrapCurrent) {
                replaceNode(current, newExpr)
                current
            } else {
                Placeholder2()
            }
            newExpr.insertChild2(index, child)
        }
        val mode = when (functionKey) {
            Constants.SQUARE_ROOT -> {
                val constant = Constant(Direction.DEFAULT)
                val buffer = constant.getBuffer()!!
                buffer.getDigits().append("")
                newExpr.insertChild2(0, constant)
                cursorIndex = 1
                Constants.ROOT
            }
            Constants.LOG10 -> {
                val constant = Constant(Direction.DEFAULT)
                val buffer = constant.getBuffer()!!
                buffer.getDigits().append("")
                newExpr.insertChild2(0, constant)
                cursorIndex = 1
                Constants.LOG
            }
            Constants.LN -> {
                val base = OpNode()
                base.setMode(Constants.EULER)
                newExpr.insertChild2(0, base)
                cursorIndex = 1
                Constants.LOG
            }
            Constants.USER_FUNCTION -> {
                newExpr.setName(functionName)
                Constants.USER_FUNCTION
            }
            Constants.STORED_FUNCTION -> {
                newExpr.setName("")
                Constants.USER_FUNCTION
            }
            Constants.NAMED_FUNCTION -> {
                newExpr.setName("")
                Constants.USER_FUNCTION
            }
            Constants.DERIVATIVE -> {
                val variable = Arithmetic2.instance.variableOf("")
                newExpr.replaceChild(0, variable)
                cursorIndex = 1
                functionKey
            }
            Constants.INTEGRAL -> {
                val variable = Arithmetic2.instance.variableOf("")
                newExpr.replaceChild(3, variable)
                cursorIndex = 2
                functionKey
            }
            Constants.SUM, Constants.PRODUCT -> {
                val variable = Arithmetic2.instance.variableOf("")
                newExpr.replaceChild(0, variable)
                cursorIndex = 1
                functionKey
            }
            Constants.LIMIT -> {
                val variable = Arithmetic2.instance.variableOf("")
                newExpr.replaceChild(0, variable)
                cursorIndex = 1
                functionKey
            }
            Constants.SOLVE -> {
                val arithmetic = Arithmetic2.instance
                newExpr.replaceChild(1, arithmetic.variableOf(""))
                newExpr.replaceChild(4, arithmetic.getDefaultNode().copy(false))
                functionKey
            }
            Constants.FRACTION -> {
                insertFraction()
                functionKey
            }
            else -> functionKey
        }
        newExpr.setMode(mode)
        if (!wrapCurrent) {
            appendNode(newExpr)
        }
        if (selection != null) {
            newExpr.getAnswer()?.let { answer ->
                (getCursor() as Calculator).getStore().applyTo(answer)
            }
        } else if (newExpr.getChildCount() > 0) {
            val child = newExpr.getChild2(cursorIndex)
            setSession(child)
            child.stepLeftmost()
        } else {
            setSession(newExpr)
            newExpr.stepRightmost()
            if (isInsideFunction()) detachHandle()
        }
        notifyUpdate(Update.FULL)
        updateDisplay()
    }

    fun removeNode(node: Node?, goLeft: Boolean) {
        val parent = node!!.getParent() as CompoundExpression
        val index = parent.indexOfChild(node)
        parent.removeChildAt(index)
        val collapsed = parent.getChildCount() == 1
        var fallback: Node? = null
        if (collapsed) {
            fallback = parent.getChild3(0)
            replaceNode(parent, fallback)
        }
        if (goLeft) {
            if (!collapsed) fallback = parent.getChild(index - 1)
            setSession(fallback)
            fallback!!.stepRightmost()
        } else {
            if (!collapsed) fallback = parent.getChild(index)
            setSession(fallback)
            fallback!!.stepLeftmost()
        }
    }

    fun backspace() {
        val backNode = getCurrentNode()!!
        val backParent = backNode.getParent()
        if (backParent != null && backParent is Group) {
            val group = backParent as Group
            val gColCountDrop = group.getColumnCount()
            val gColIdx = group.columnOf(backNode)
            if (gColIdx >= gColCountDrop - 2 && group.isTrailingEmpty()) {
                val gRowIdx = group.rowOf(backNode)
                group.removeExtraCells()
                if (gColIdx >= group.getRowCount(true)) {
                    setSession(group)
                    group.stepRightmost()
                } else {
                    val gCursorCell = group.getCell(gRowIdx, gColIdx)
                    setSession(gCursorCell)
                    gCursorCell.stepLeftmost()
                }
            }
            notifyUpdate(Update.FULL)
            updateDisplay()
            return
        }
        val arithmetic = Arithmetic2.instance
        var gDropOpNode: OpNode
        var gDropOpType: Int
        if (arithmetic.isPlaceholderNode(backNode)) {
            if (backNode.getParent() == null || !(backNode.getParent() is OpNode)) {
                return
            }
            val backOpNode = backNode.getParent() as OpNode
            gDropOpType = backOpNode.indexOfChild(backNode as Placeholder2)
            gDropOpNode = backOpNode
        } else {
            if (!arithmetic.isOperatorNode(backNode)) {
                return
            }
            gDropOpNode = backNode as OpNode
            gDropOpType = 0
        }
        if (!gDropOpNode.getType().isSequence()) {
            return
        }
        val gDropOpArity = gDropOpNode.getType().arity()
        val gDropOpIndex = Math.max(gDropOpType, gDropOpArity)
        var gDropChanged = false
        val gDropOpAdj = gDropOpIndex + 1
        val gDropOpIdx = gDropOpNode.getChildCount() - 1
        if (gDropOpAdj <= gDropOpIdx) {
            var i = gDropOpIdx
            while (true) {
                if (gDropOpNode.getChild2(i) is Placeholder2 && gDropOpNode.getChild2(i - 1) is Placeholder2) {
                    gDropOpNode.removeChild(i)
                    gDropChanged = true
                    if (i == gDropOpAdj) {
                        break
                    }
                    i--
                } else {
                    break
                }
            }
        }
        if (backNode.isPlaceholder()) {
            backNode.stepLeftmost()
        }
        if (gDropChanged) {
            updateDisplay()
        }
    }
}
