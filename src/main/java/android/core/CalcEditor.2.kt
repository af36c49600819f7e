package android.core

open class CalcEditor : BaseEditor(), EditorListener {
    val state2 = EditorMode.EXPRESSION
    val history: History = History(null)

    override val currentPage: Node? get() = (cursor as Calculator).store.root!!.firstChild
    override val session: Node? get() = (cursor as Calculator).store.root
    override val nextPage: Node?
        get() {
            val last = lastPage
            if (last != null) return last
            val store = (cursor as Calculator).store
            return if (store.isInverted) {
                store.root!!.firstChild
            } else {
                val cur = currentNode
                if (cur is Constant) {
                    // a constant inside parentheses yields the bracket's value
                    val parent = cur.parent
                    if (parent is OpNode && parent.type == Operator.PARENTHESES) parent.firstChild else cur.firstChild
                } else if (cur is OpNode && cur.type == Operator.PARENTHESES) {
                    cur.firstChild
                } else {
                    null
                }
            }
        }

    override val renderer: ExprHolder
        get() = (cursor as Calculator).store

    override fun onResult(event: Callback) {
        if (event == Callback.FINISHED || event == Callback.UPDATED) {
            synchronized(lock) {
                History.clear()
                val holder = (cursor as Calculator).store
                val arithmetic = Arithmetic2.instance
                arithmetic.syncTree(history.session, holder.root!!)
                val result = history.output()!!
                session2!!.mergeResults(result.results())
                onUpdate()

                if (holder.isInverted) {
                    if (!cursor.isActive) {
                        isDirty = false
                    } else if (cursor.pendingNode == null) {
                        rewindLastStep()
                    }
                }
            }
        }
        if (layout != null) {
            layout!!.handleResult(event)
        }
    }

    fun rewindLastStep() {
        val source = (cursor as Calculator).store.root!!
        if (source.firstChild == null) return
        val childCount = source.childCount
        val arithmetic = Arithmetic2.instance

        if (!arithmetic.isCompound(source)) {
            resetInput()
            return
        }
        if (childCount < 2) {
            resetInput()
            return
        }
        val compound = source as Compound
        val lastOperand = compound.getOperand(childCount - 1).firstChild
        if (lastOperand == null) {
            resetInput()
            return
        }

        isDirty = false
        val result = Formatter(
            session2!!,
            direction,
            AngleMode.DEFAULT,
            track,
            Rounding.DEFAULT,
            null
        ).simplifyExpression(lastOperand)
        cursor.setPendingOperator(compound.getOperator(childCount - 2))
        cursor.setPendingOperand(result)
    }

    override fun createState(): CalculationSnapshot {
        val calcSession = session2
        return CalculationSnapshot().apply {
            setCurrentPage(currentPage)
            setVariables(calcSession!!.variables())
            setFunctions(calcSession.functions())
            setEvalMode(evalMode(false, true))
            setPolicy(policy)
            setTrack(track)
        }
    }

    fun evaluate(currentPage: Node): Node? {
        val evaluation = History(null)
        evaluation.setInput(session2!!.fork())
        evaluation.setForced(true)
        evaluation.setExpression(currentPage)
        evaluation.execute()
        return currentPage.firstChild
    }

    open fun forceReevaluate() {
        synchronized(lock) {
            onBeforeLoad()
            val current = history.isForced()
            try {
                history.setForced(true)
                flushBatch()
            } finally {
                history.setForced(current)
            }
        }
    }

    open fun flushBatch() {
        val batch = history
        synchronized(lock) {
            onBeforeLoad()
            batch.setInput(session2!!.fork())
            val currentPage = (cursor as Calculator).store.root!!
            batch.setExpression(currentPage.duplicate(true))
        }
        batch.execute()
    }

    override fun onUpdate() {
        synchronized(lock) {
            (cursor as Calculator).setKind(cursor.store.root!!.kind)
            if (!cursor.isLocked) {
                val page = cursor.store.root!!.children
                if (page != null) {
                    try {
                        cursor.showResults(page, direction, policy, track)
                    } catch (error: CalcException) {
                        showError(error.payload)
                    }
                } else {
                    cursor.clearResults(null, null, null)
                }
            }
        }
    }

    override fun insertExpression(
        expression: Node,
        directionArg: Direction?,
        angleArg: AngleMode?,
        orderingArg: Ordering?,
        replace: Boolean,
        wrap: Boolean
    ) {
        synchronized(lock) {
            try {
                onBeforeLoad()
                Logger.instance.debug("$expression")
                if (directionArg == null) direction
                if (angleArg == null) cursor!!.angleMode()
                if (orderingArg == null) track

                val hasResult = hasPendingResult() || findPendingPage() != null
                processOperator(Operator.PENDING)
                resolveOperator(false, Operator.NUMBER)

                var current = currentNode
                if (replace) {
                    val arithmetic = Arithmetic2.instance
                    if (arithmetic.isConstant(expression)) {
                        if (arithmetic.isConstant(current) || arithmetic.isOperatorNode(current) && (current as OpNode).type == Operator.PARENTHESES) {
                            if (!hasResult) {
                                if (arithmetic.isConstant(current!!)) {
                                    val parent = current.parent
                                    if (parent is OpNode && parent.type == Operator.PARENTHESES) {
                                        current = parent
                                    }
                                }
                                // a constant typed over a constant replaces its text
                                if (arithmetic.isConstant(current)) {
                                    val target = current as Constant
                                    val text = arithmetic.textOf(expression)!!
                                    target.setText(NodeMode.REPLACE, TextBuilder(text), true)
                                    (current as Constant).selectEnd()
                                } else {
                                    replaceNode(current, expression)
                                    setSession(expression)
                                    expression.selectEnd()
                                }
                                notifyChanged()
                                updateDisplay()
                                notifyUpdate(Update.CONTENT)
                                return@synchronized
                            }
                        }
                    }
                }

                if (Arithmetic2.instance.isCompoundExpression(expression)) {
                    insertItems(expression as CompoundExpression)
                } else {
                    val compressed = ExpressionNodeFactory.instance.build(expression, current, false, wrap)
                    appendNode(compressed)
                    setSession(compressed)
                    compressed.selectEnd()
                }

                notifyChanged()
                updateDisplay()
                notifyUpdate(Update.CONTENT)
            } catch (error: CalcException) {
                showError(error.payload)
            }
        }
    }

    fun insertSubexpression(expression: Node, selectFirst: Boolean) {
        synchronized(lock) {
            try {
                onBeforeLoad()
                Logger.instance.debug("$expression")
                processOperator(Operator.PENDING)
                resolveOperator(false, Operator.NUMBER)

                val arithmetic = Arithmetic2.instance
                if (arithmetic.isCompoundExpression(expression)) {
                    insertItems(expression as CompoundExpression)
                } else {
                    val current = currentNode
                    val compressed = ExpressionNodeFactory.instance.build(expression, current, (cursor as Calculator).store.isInverted, false)
                    appendNode(compressed)
                    setSession(compressed)

                    if (selectFirst) {
                        if (arithmetic.isOperatorNode(compressed) && compressed.childCount > 0) {
                            val first = compressed.getChild(0)
                            setSession(first)
                            first.selectStart()
                        } else {
                            compressed.selectEnd()
                        }
                    } else {
                        compressed.selectEnd()
                    }
                }

                notifyChanged()
                updateDisplay()
                notifyUpdate(Update.CONTENT)
            } catch (error: CalcException) {
                showError(error.payload)
            }
        }
    }

    override fun setSessionActive(expression: Node, moveCaret: Boolean) {
        (cursor as Calculator).store.root = expression
        if (moveCaret) {
            setSession(expression)
            expression.selectEnd()
        }
        notifyChanged()
        notifyUpdate(Update.CONTENT)
    }

    fun editSelection(action: Action) {
        val holder = (cursor as Calculator).store
        val source = holder.root ?: return
        val first = source.getResultFor(Side.START) ?: return
        val second = source.getResultFor(Side.END) ?: return

        onPageChanged()
        val arithmetic = Arithmetic2.instance
        val list = arithmetic.gridOf(first.node) ?: return
        var target: Node? = null
        var moveState = false

        if (action == Action.INSERT_ROW_ABOVE || action == Action.INSERT_COLUMN_LEFT) {
            val begin = arithmetic.cellOf(list, first.node) ?: return
            if (action == Action.INSERT_ROW_ABOVE) {
                val row = list.rowOf(begin)
                list.insertRow(row)
                target = list.getCell(row, 0)
            } else {
                val col = list.columnOf(begin)
                list.insertColumn(col)
                target = list.getCell(0, col)
            }
            moveState = true
        } else if (action == Action.INSERT_ROW_BELOW || action == Action.INSERT_COLUMN_RIGHT) {
            val begin = arithmetic.cellOf(list, second.node) ?: return
            if (action == Action.INSERT_ROW_BELOW) {
                val row = list.rowOf(begin) + 1
                list.insertRow(row)
                target = list.getCell(row, 0)
            } else {
                val col = list.columnOf(begin) + 1
                list.insertColumn(col)
                target = list.getCell(0, col)
            }
            moveState = true
        } else if (action == Action.DELETE_COLUMNS) {
            val begin = arithmetic.cellOf(list, first.node) ?: return
            val end = arithmetic.cellOf(list, second.node) ?: return
            val startCol = list.columnOf(begin)
            val endCol = list.columnOf(end)
            for (c in startCol..endCol) list.removeColumn(startCol)
            val columns = list.columnCount(false)
            if (columns > 0) {
                if (startCol >= columns) {
                    target = list.getCell(list.rowCount - 1, startCol - 1)
                } else {
                    target = list.getCell(0, startCol)
                    moveState = true
                }
            } else {
                insertEmptyNode(list)
                moveState = true
            }
        } else if (action == Action.DELETE_ROWS) {
            val begin = arithmetic.cellOf(list, first.node) ?: return
            val end = arithmetic.cellOf(list, second.node) ?: return
            val startRow = list.rowOf(begin)
            val endRow = list.rowOf(end)
            for (r in startRow..endRow) list.removeRow(startRow)
            val rows = list.rowCount
            if (rows > 0) {
                if (startRow >= rows) {
                    target = list.getCell(startRow - 1, list.columnCount(false) - 1)
                } else {
                    target = list.getCell(startRow, 0)
                    moveState = true
                }
            } else {
                insertEmptyNode(list)
                moveState = true
            }
        }

        if (target != null) {
            val pos = if (moveState) target.caretAtStart() else target.caretAtEnd()
            holder.setCaret(pos!!)
        }

        updateDisplay()
        notifyUpdate(Update.CONTENT)
    }

    fun isAtDenominatorStart(): Boolean {
        val cur = currentNode!!
        val parent = cur.parent
        if (parent is Compound) {
            val compound = parent
            val index = compound.indexOf(cur)
            if (index > 0 && compound.getOperator(index - 1) == Operator.DIVIDE && cur.status == 0) {
                return true
            }
        }
        return false
    }

    fun isInsideFunction(): Boolean {
        val cur = currentNode ?: return false
        val parent = cur.parent ?: return false
        if (!Arithmetic2.instance.isOperatorNode(parent)) return false
        val opNode = parent as OpNode
        val type = opNode.type

        if (type == Operator.SUMMATION) {
            return opNode.indexOf(cur) == 0
        } else if (type == Operator.INTEGRAL) {
            return opNode.indexOf(cur) == 3
        } else if (type == Operator.DERIVATIVE || type == Operator.NTH_DERIVATIVE) {
            return opNode.indexOf(cur) == 0
        } else if (type == Operator.PRODUCT) {
            return opNode.indexOf(cur) == 0
        } else if (type == Operator.LIMIT) {
            return opNode.indexOf(cur) == 1
        }
        return false
    }

    private fun isWrappedInBrackets(): Boolean {
        val cur = currentNode ?: return false
        if (cur is OpNode && cur.type == Operator.PARENTHESES) return true
        val parent = cur.parent
        if ((cur is Constant || cur is Placeholder2) && parent != null) {
            if (parent is OpNode && parent.type == Operator.PARENTHESES) return true
        }
        return false
    }

    fun isSingleFractionOperand(): Boolean {
        val cur = currentNode
        if (Arithmetic2.instance.isOperatorNode(cur)) {
            val opNode = cur as OpNode
            if (opNode.type == Operator.INTEGRAL && opNode.status == 1) {
                return true
            }
        }
        return false
    }

    open fun updateDisplay() {
        if (!AppContainer.settings.isEnabled()) {
            if ((cursor as Calculator).store.isInverted) {
                flushBatch()
            }
        } else {
            flushBatch()
        }
        session2!!.display((cursor as Calculator).store.root!!, true)
    }

    fun tryInsertOperator(operator: Operator, convert: Boolean): Boolean {
        if (findPendingPage() != null) {
            onPageChanged()
            return false
        }
        if (convert && hasPendingResult()) {
            applyConversion()
        }
        return true
    }

    fun applyOperator(operator: Operator, detach: Boolean): Boolean {
        var cur = currentNode!!
        var status = cur.status
        val skipInsert = if (isWrappedInBrackets() && (cur is Constant || cur is Placeholder2)) {
            insertOperator(operator)
            if (detach) detachHandle()
            cur = currentNode!!
            status = cur.status
            true
        } else {
            false
        }

        if (cur is Constant && status > 0 && status < cur.maxStatus) {
            wrapWithOperator(operator)
            if (detach) detachHandle()
            return true
        }
        return skipInsert
    }

    fun isOperatorAllowed(operator: Operator?): Boolean {
        if (isWrappedInBrackets()) {
            if (!isDirectlyInGroup() && !isAtGroupEnd()) {
                return operator!!.isAllowedInGroup()
            }
            return operator != Operator.EQUALS && operator != Operator.STORE && operator != Operator.SEPARATOR
        } else {
            if (isInsideFunction()) {
                val category = operator!!.category
                if (category == KeyCategory.DIGITS || category == KeyCategory.OPERATORS ||
                    category == KeyCategory.FUNCTIONS || category == KeyCategory.CONSTANTS
                ) {
                    return false
                } else if (category == KeyCategory.CONTROL) {
                    return operator == Operator.CURSOR_LEFT || operator == Operator.CURSOR_RIGHT || operator == Operator.DELETE
                } else if (category == KeyCategory.VARIABLES) {
                    return operator != Operator.ANSWER && operator != Operator.PREVIOUS_ANSWER && operator != Operator.PI && operator != Operator.EULER &&
                        operator != Operator.IMAGINARY_UNIT && operator != Operator.INFINITY && operator != Operator.RANDOM && operator != Operator.RANDOM_INTEGER &&
                        operator != Operator.MEMORY && operator != Operator.MEMORY_RECALL && operator != Operator.LAST_RESULT &&
                        operator != Operator.GOLDEN_RATIO && operator != Operator.SPEED_OF_LIGHT && operator != Operator.GRAVITY &&
                        operator != Operator.PLANCK && operator != Operator.AVOGADRO && operator != Operator.BOLTZMANN
                }
                return false
            }
            if (operator in Operator.suffixOperators()) {
                return if ((cursor as Calculator).store.isInverted) {
                    true
                } else if (isBeforeEnd()) {
                    true
                } else {
                    currentNode!!.hasValue()
                }
            }
            return true
        }
    }

}
