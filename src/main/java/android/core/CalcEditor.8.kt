package android.core

open class CalcEditor : BaseEditor(), ResultListener {

    @JvmField
    val history = Builder(null)

    open fun reduceCurrentNode() {
        onBeforeLoad()

        val editV2 =
            (getCursor() as StackState)
                .getStore()
                .getRoot()!!

        if (editV2.isBlank(true)) {
            applyConversion()
            return
        }

        var handled: Boolean
        if ((getCursor() as StackState)
                .getStore()
                .isInverted()
        ) {
            finalizeEdit()
            handled = true
        } 
        else {
            processOperator(false, Operator.Pa)
            handled = false
        }
        var current = getCurrentNode()

        if (!handled) {
            if (ExpressionHelper.isNumberNode(current)) {
                val numberNode = current as EditableNumber
                val direction = getDirection()
                handled = numberNode.clearOrDelete(direction)
                if (numberNode.isEmpty()) {
                    val placeholder: GameNode
                    if (swapArguments(numberNode)) {
                        placeholder = current
                    } 
                    else {
                        placeholder = PlaceholderNode()
                        replaceNode(numberNode, placeholder)
                        setSession(placeholder)
                        placeholder.stepLeftmost()
                    }
                    postUpdate(DisplayMode.g)
                    current = placeholder
                } 
                else {
                    postUpdate(DisplayMode.k)
                }
            }
        }

        if (!handled) {
            if (ExpressionHelper.isPlaceholderNode(current)) {
                if (ExpressionHelper.isCompoundChild(current!!)) {
                    val parentNode = current.getParent()
                    val compositeNode = parentNode as CompositeNode
                    Assert.check(compositeNode.getChildCount() > 1)
                    val indexOfChild =
                        compositeNode.indexOfChild(current)
                    if (indexOfChild > 0) {
                        removeNode(current, true)
                        postUpdate(DisplayMode.g)
                        handled = true
                    }
                }
            }
        }

        if (!handled) {
            if (isFirstNode()) {
                val lastNode = findLastNode()!!
                val lastNodeParent = lastNode.getParent()
                if (lastNodeParent != null) {
                    val indexOfChild2 = lastNodeParent.indexOfChild(lastNode)
                    if (indexOfChild2 > 0) {
                        val prevNodeAtIndex =
                            indexOfChild2 - 1
                        if (ExpressionHelper.isPlaceholderNode(
                                lastNodeParent.getChild(prevNodeAtIndex)
                            )
                        ) {
                            removeNode(
                                lastNodeParent.getChild(prevNodeAtIndex),
                                false
                            )
                            postUpdate(DisplayMode.g)
                            handled = true
                        }
                    }
                }
            }
        }

        if (!handled) {
            if (current!!.getStatus() == 0) {
                val targetNode =
                    findAncestorOperand(current)
                if (targetNode != null) {
                    if (targetNode.getStatus() != -1) {
                        if (targetNode.getParent() != null) {
                            val parentNode2 =
                                targetNode.getParent()!!
                            val indexOfChild3 =
                                parentNode2.indexOfChild(targetNode)
                            if (ExpressionHelper.isCompositeNode(parentNode2)) {
                                combineAt(
                                    parentNode2 as FormulaChain,
                                    indexOfChild3,
                                    true
                                )
                                handled = true
                            } 
                            else if (ExpressionHelper.isOperatorNode(parentNode2) && (parentNode2 as GroupNode2).getType()
                                    .getCategory() == KeyCategory.m && parentNode2.getChildCount() == 2 && indexOfChild3 == 1
                            ) {
                                val newExpr =
                                    FormulaChain()
                                val firstArg =
                                    parentNode2.getChild(0)
                                parentNode2.removeChild(0)
                                val secondArg = parentNode2.getChild(0)
                                parentNode2.removeChild(0)
                                newExpr.insertOperand(0, firstArg)
                                newExpr.insertOperator(
                                    0,
                                    Operator.Ca
                                )
                                newExpr.insertOperand(
                                    1,
                                    secondArg
                                )
                                replaceNode(parentNode2, newExpr)
                                setSession(secondArg)
                                secondArg.stepLeftmost()
                                handled = true
                            } 
                            else if (ExpressionHelper.isSpecialNode(parentNode2)) {
                                handled = tryCollapseLast(
                                    parentNode2 as CellGrid,
                                    targetNode
                                )
                            }
                            if (!handled) {
                                handled = unwrapPair(targetNode)
                                if (!handled) {
                                    handled = removeEmptyGroup()
                                    if (!handled) {
                                        applyDefaultHandle()
                                    }
                                }
                            }
                        }
                    } else {
                        if (ExpressionHelper.isGroupNode(targetNode)) {
                            val groupNode = targetNode as GroupNode
                            groupNode.setLocked2(false)
                            setSession(current)
                            current.stepLeftmost()
                            normalize(targetNode, false)
                            if (groupNode.isVisible() && !groupNode.isLocked() && groupNode.getMarked()) {
                                applyDefaultHandle()
                            }
                            handled = true
                        } else if (ExpressionHelper.isSpecialNode(targetNode)) {
                            val cellGrid = targetNode as CellGrid
                            if (!cellGrid.isAllEmpty(false)) {
                                applyDefaultHandle()
                            } 
                            else {
                                val cell00 =
                                    cellGrid.getCell(0, 0)
                                replaceNode(cellGrid, cell00)
                                setSession(cell00)
                                cell00.stepLeftmost()
                                val parentNode3 =
                                    cell00.getParent()
                                if (ExpressionHelper.isCompositeNode(
                                        parentNode3
                                    )
                                ) {
                                    simplifyGroup(
                                        parentNode3 as FormulaChain
                                    )
                                }
                                handled = true
                            }
                        } 
                        else if (ExpressionHelper.isOperatorNode(targetNode)) {
                            val operatorNode = targetNode as GroupNode2
                            val opType = operatorNode.getType()
                            if (opType.getCategory() != KeyCategory.C) {
                                applyDefaultHandle()
                            } 
                            else {
                                var firstChild: GameNode
                                if (opType == Operator.Vb) {
                                    firstChild = operatorNode.getChild(1)
                                    firstChild.refresh(true)
                                } 
                                else if (opType == Operator.dB) {
                                    firstChild = operatorNode.getChild(2)
                                    firstChild.refresh(true)
                                } 
                                else if (opType == Operator.rb || opType == Operator.Ba) {
                                    firstChild = operatorNode.getChild(3)
                                    firstChild.refresh(true)
                                } 
                                else if (opType == Operator.pA) {
                                    firstChild = operatorNode.getChild(2)
                                    firstChild.refresh(true)
                                } 
                                else {
                                    firstChild = operatorNode.getChild(0)
                                }
                                replaceNode(targetNode, firstChild)
                                setSession(firstChild)
                                firstChild.stepLeftmost()
                                val parentNode4 =
                                    firstChild.getParent()
                                if (ExpressionHelper.isCompositeNode(
                                        parentNode4
                                    )
                                ) {
                                    simplifyGroup(
                                        parentNode4 as FormulaChain
                                    )
                                }
                                removeNode(firstChild)
                                handled = true
                            }
                        } 
                        else if (ExpressionHelper.isCompositeNode(targetNode)) {
                            applyDefaultHandle()
                        }
                    }
                }
            } else {
                if (ExpressionHelper.isGroupNode(current)) {
                    val activeGroup =
                        current as GroupNode
                    setSession(activeGroup.getChild())
                    activeGroup.getChild()
                        .stepRightmost()
                    val child2 =
                        getCurrentNode()
                    activeGroup.setForced(false)
                    setSession(child2)
                    child2!!.stepRightmost()
                    normalize(current, false)
                    handled = true
                } 
                else if (ExpressionHelper.isOperatorNode(current)) {
                    val operatorNode2 =
                        current as GroupNode2
                    if (operatorNode2.getType().getArity() ==
                        0
                    ) {
                        val newPlaceholder =
                            PlaceholderNode()
                        replaceNode(current, newPlaceholder)
                        setSession(newPlaceholder)
                        newPlaceholder.stepLeftmost()
                        handled = true
                    } 
                    else if (operatorNode2.getType().getCategory() == KeyCategory.HiPER && operatorNode2.getChildCount() == 1) {
                        val childNode =
                            operatorNode2.getChild(0)
                        operatorNode2.removeChild(0)
                        replaceNode(current, childNode)
                        setSession(childNode)
                        childNode.stepRightmost()
                        removeNode(childNode)
                        handled = true
                    } 
                    else if (!operatorNode2.isSingleArgument()) {
                        applyDefaultHandle()
                    } 
                    else {
                        operatorNode2.setEnabled(false)
                        val activeChild =
                            operatorNode2.getChild(0)
                        setSession(activeChild)
                        activeChild.stepRightmost()
                        normalize(current, false)
                        handled = true
                    }
                } 
                else if (ExpressionHelper.isSpecialNode(current)) {
                    applyDefaultHandle()
                } 
                else if (ExpressionHelper.isPlaceholderNode(current)) {
                    applyDefaultHandle()
                }
            }
            if (handled) {
                postUpdate(DisplayMode.g)
            }
        }

        val finalCurrent =
            getCurrentNode()!!
        val finalParent = finalCurrent.getParent()
        if (ExpressionHelper.isCompositeNode(finalParent)) {
            val finalIndexof =
                finalParent!!.indexOfChild(finalCurrent)
            var incrementedIndex = finalIndexof
            var mergedLeft = false
            if (finalCurrent.getStatus() > 0) {
                incrementedIndex++
                mergedLeft = true
            }
            var shouldMergeRight = false
            if (incrementedIndex < finalParent.getChildCount()) {
                shouldMergeRight = combineAt(
                    finalParent as FormulaChain,
                    incrementedIndex,
                    false
                )
            }
            if (incrementedIndex < finalParent.getChildCount() - 1 && !mergedLeft && !shouldMergeRight) {
                combineAt(
                    finalParent as FormulaChain,
                    incrementedIndex + 1,
                    false
                )
            }
        }
        reduceFromNode(getCurrentNode()!!)
        reduceNode(getCurrentNode()!!)
        backspace()
        notifyChanged()
        updateDisplay()
    }

    open fun wrapInFunction() {
        if (!tryInsertOperator(Operator.td, false)) {
            return
        }
        onBeforeLoad()
        val spilledFunc =
            if (hasPendingResult()) {
                val rootNode =
                    (getCursor() as StackState)
                        .getStore()
                        .getRoot()!!
                val extractedRange =
                    LayoutRules
                        .extractRange(rootNode)
                applyConversion()
                extractedRange
            } else {
                null
            }
        var activeChild =
            getCurrentNode()
        while (ExpressionHelper.isGroupNode(
                activeChild
            ) && activeChild!!.getStatus() == 0 &&
            !(activeChild as GroupNode)
                .isLocked()
        ) {
            detachHandle()
            activeChild = getCurrentNode()
        }
        processOperator(false, Operator.td)
        val newGroup = GroupNode()
        newGroup.setLocked2(true)
        newGroup.setForced(spilledFunc != null)
        val targetOp = Operator.Ca
        applyOperator(targetOp, true)
        val currentTarget =
            getCurrentNode()!!
        val targetSide = currentTarget.getStatus()
        if (spilledFunc != null) {
            newGroup.replaceChild(spilledFunc)
            appendNode(newGroup)
            setSession(newGroup.getChild())
            newGroup.stepRightmost()
        } 
        else {
            var wrapper =
                currentTarget.getParent()
            if (!ExpressionHelper
                    .isCompositeNode(
                        wrapper
                    )
            ) {
                wrapper = FormulaChain()
                replaceNode(currentTarget, wrapper)
                wrapper.insertOperand(
                    0,
                    currentTarget
                )
            }
            val calcWrapper = wrapper as FormulaChain
            val targetParent =
                currentTarget.getParent()
            val splitIndex =
                targetParent!!
                    .indexOfChild(
                        currentTarget
                    )
            var rangeStart = splitIndex
            if (targetSide > 0) {
                rangeStart++
            }
            val splitNode =
                splitChildren(
                    calcWrapper,
                    rangeStart,
                    true
                )
            val localSplitIndex =
                rangeStart
            calcWrapper.addOperand(
                newGroup
            )
            newGroup.replaceChild(
                splitNode
            )
            if (targetSide > 0) {
                splitNode.insertOperand(
                    0,
                    PlaceholderNode()
                )
                val splitMinusOne =
                    localSplitIndex -
                        1
                if (splitMinusOne <
                    calcWrapper
                        .getOperatorCount()
                ) {
                    val existingOp =
                        calcWrapper.getOperator(
                            splitMinusOne
                        )
                    splitNode.insertOperator(
                        0,
                        existingOp
                    )
                    calcWrapper.setOperator(
                        splitMinusOne,
                        targetOp
                    )
                } 
                else {
                    calcWrapper.addOperator(
                        targetOp
                    )
                }
            }
            setSession(newGroup.getChild())
            newGroup.getChild()
                .stepLeftmost()
        }
        normalize(newGroup, true)
        val finalNode =
            getCurrentNode()!!
        reduceNode(finalNode)
        updateDisplay()
    }

    // Operators are dispatched by their ordinal position.
    override fun dispatchAction(
        opParam: Operator,
        extra: String?
    ) {
        var activeOp = opParam
        when (activeOp.ordinal) {
            14 ->
                reduceCurrentNode()
            72 ->
                wrapInNegation()
            242,
            243,
            244,
            245 ->
                applyState(activeOp)
            1 ->
                clearFinish()
            3 ->
                stopPlayback()
            4 ->
                commitValue()
            5 ->
                onCommit()
            8 ->
                refreshListener()
            9 ->
                cancel()
            10 ->
                navigate(true)
            11 ->
                navigate(false)
            12 ->
                redo()
            13 ->
                onStart()
            37 ->
                flushPending()
            41 ->
                advance()
            38 ->
                setFlag(false)
            24 ->
                retreat()
            25 ->
                evaluateInput2()
            15 ->
                insertAtEnd()
            17 ->
                applyTimeOffset()
            115 ->
                resetListener()
            116 ->
                handleInput(Ctx.d)
            117 ->
                handleInput(Ctx.m)
            118 ->
                handleInput(Ctx.HiPER)
            119 ->
                goBack()
            120 ->
                handleInputFor(getActiveTarget(), Ctx.d)
            121 ->
                handleInputFor(getActiveTarget(), Ctx.m)
            122 ->
                handleInputFor(getActiveTarget(), Ctx.HiPER)
            18 ->
                goForward()
            19 ->
                bindTrack(
                    null,
                    Dictionary.L
                )
            20 ->
                bindTrack(
                    null,
                    Dictionary.F
                )
            21 ->
                bindTrack(
                    null,
                    Dictionary.k
                )
            22 ->
                bindTrack(
                    null,
                    Dictionary.g
                )
            23 ->
                bindTrack(
                    null,
                    Dictionary.d
                )
            144 ->
                goNext()
            0 ->
                getCursor()!!.finishSession(false)
            47 ->
                commitMove()
            48 ->
                commitMoveReverse()
            49 ->
                reloadPending()
            50 ->
                retryPending()
            51 ->
                onReset()
            52 ->
                toggleState()
            53 ->
                stepBack()
            71 ->
                wrapInFunction()
            95,
            176,
            203,
            162,
            241,
            129,
            136,
            157,
            233,
            234,
            26,
            239,
            16 -> dispatchOperator(activeOp)
            106 ->
                commitInput2()
            107 ->
                restart()
            240 ->
                insertText(
                    extra!!
                )
            269 ->
                flushAll()
            else ->
                Assert.fail("$activeOp")
        }
    }

    open fun wrapInNegation() {
        if (!tryInsertOperator(Operator.td, false)) {
            return
        }
        onBeforeLoad()
        val cachedState =
            if (hasPendingResult()) {
                val rootNode2 =
                    (getCursor() as StackState)
                        .getStore()
                        .getRoot()!!
                val extractedRange2 =
                    LayoutRules
                        .extractRange(rootNode2)
                applyConversion()
                extractedRange2
            } else {
                null
            }
        var activeChild2 =
            getCurrentNode()
        while (
            ExpressionHelper.isGroupNode(
                activeChild2
            ) &&
            activeChild2!!.getStatus() == 1 &&
            !(activeChild2 as GroupNode)
                .isForced()
        ) {
            applyDefaultHandle()
            activeChild2 = getCurrentNode()
        }
        processOperator(false, Operator.HiPER)
        val newGroup2 = GroupNode()
        newGroup2.setLocked2(cachedState != null)
        newGroup2.setForced(true)
        val targetOp2 = Operator.Ca
        applyOperator(targetOp2, false)
        val currentTarget2 =
            getCurrentNode()!!
        val targetSide2 = currentTarget2.getStatus()
        if (cachedState != null) {
            newGroup2.replaceChild(cachedState)
            appendNode(newGroup2)
            setSession(newGroup2.getChild())
            newGroup2.stepRightmost()
        } 
        else {
            var wrapper2 =
                currentTarget2.getParent()
            if (wrapper2 !is FormulaChain) {
                wrapper2 = FormulaChain()
                replaceNode(currentTarget2, wrapper2)
                wrapper2.insertOperand(
                    0,
                    currentTarget2
                )
            }
            val calcWrapper2 = wrapper2
            val targetParent2 =
                currentTarget2.getParent()
            val splitIndex2 =
                targetParent2!!
                    .indexOfChild(
                        currentTarget2
                    )
            var rangeStart2 = splitIndex2
            val isPlaceholder2 =
                ExpressionHelper
                    .isPlaceholderNode(
                        currentTarget2
                    )
            // A bracketed placeholder on the left side counts as the right side.
            var shouldWrap =
                targetSide2 == 0
            if (isPlaceholder2 &&
                (currentTarget2 as PlaceholderNode)
                    .needsBracketing() &&
                targetSide2 == 0
            ) {
                shouldWrap = false
            }
            if (shouldWrap) {
                rangeStart2--
            }
            val splitNode2 =
                splitChildren(
                    calcWrapper2,
                    rangeStart2 + 1,
                    false
                )
            val localSplitIndex2 =
                rangeStart2
            calcWrapper2.insertOperand(
                0,
                newGroup2
            )
            newGroup2.replaceChild(
                splitNode2
            )
            if (shouldWrap) {
                splitNode2.addOperand(
                    PlaceholderNode()
                )
                if (localSplitIndex2 >=
                    0
                ) {
                    val existingOp2 =
                        calcWrapper2.getOperator(
                            0
                        )
                    splitNode2.addOperator(
                        existingOp2
                    )
                    calcWrapper2.setOperator(
                        0,
                        targetOp2
                    )
                } 
                else {
                    calcWrapper2.insertOperator(
                        0,
                        targetOp2
                    )
                }
            }
        }
        setSession(newGroup2)
        newGroup2.stepRightmost()
        normalize(newGroup2, true)
        val finalNode2 =
            getCurrentNode()!!
        reduceNode(finalNode2)
        updateDisplay()
    }
}
