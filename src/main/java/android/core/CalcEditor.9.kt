package android.core

/**
 * Editor logic for the calculator. Manages tree manipulation (wrapping,
 * splitting, combining) and key dispatch.
 */
open class CalcEditor : BaseEditor(), EditorListener {
    val editorMode: EditorMode = EditorMode.DEFAULT
    val history: History = History(null)

    fun combineAt(xf1: Compound, index: Int, flag: Boolean): Boolean {
        var i = index
        var f = flag
        if (i == 0 || i >= xf1.getChildCount()) {
            return false
        }
        val z1: Boolean
        var i1 = i - 1
        var pf1 = xf1.getChild(i1)
        var pf2 = xf1.getChild(i)
        var op = xf1.getOperator(i1)
        val opNone = Constants.JOIN
        if (op != opNone && !f) {
            z1 = false
        } else {
            val z2 = pf1 is Placeholder
            if (z2 || pf2 is Placeholder) {
                xf1.removeOperatorAt(i1)
                xf1.removeOperand(if (z2) i1 else i)
                val pf3 = xf1.getChild(i1)
                setNodeFlag(pf3)
                if (Arithmetic.isEmpty(pf1)) {
                    pf3.markDirty()
                } else {
                    pf3.reduceLeaf()
                }
                if (z2) {
                    i--
                }
                if (i != 0 && i < xf1.getChildCount()) {
                    i1 = i - 1
                    pf1 = xf1.getChild(i1)
                    pf2 = xf1.getChild(i)
                    op = xf1.getOperator(i1)
                    f = false
                    z1 = true
                } else {
                    return true
                }
            } else {
                xf1.setOperator(i1, opNone)
                if (!pf1.isLeaf()) {
                    setNodeFlag(pf1)
                    pf1.reduceLeaf()
                }
                z1 = true
            }
        }
        if (op != opNone && !f) {
            return z1
        }
        if (!Arithmetic.isNumber(pf1) || !Arithmetic.isNumber(pf2)) {
            if (pf1 !is Constant || pf2 !is OpNode || pf2.getType() != Constants.EXPONENT_NOTATION) {
                return z1
            } else {
                setNodeFlag(pf1)
                val ge1 = pf1 as Constant
                ge1.reduceLeaf()
                if (pf2.getChildOrNull(0) is Constant) {
                    val pf3 = pf2.getChildOrNull(0)
                    val ge2 = pf3 as Constant
                    val sj1 = ge2.getBuffer()!!
                    if (sj1.isZero()) {
                        ge2.removeLeadingSign()
                        xf1.setOperator(i - 1, Constants.SIGN)
                    } else {
                        setNodeFlag(ge2)
                        ge2.markDirty()
                        val sj2 = ge1.getBuffer()!!
                        ge2.appendBuffer(sj2, true)
                        val i2 = i - 1
                        xf1.removeOperand(i2)
                        xf1.removeOperatorAt(i2)
                    }
                } else {
                    val i2 = i - 1
                    xf1.removeOperand(i2)
                    xf1.removeOperatorAt(i2)
                    pf2.insertChild(0, pf1)
                    setNodeFlag(pf1)
                    ge1.reduceLeaf()
                }
            }
        } else {
            var ge1 = pf1 as Constant
            val nm = ge1.getNodeMode()
            if (nm == NodeMode.RAW) {
                val ge2 = Arithmetic.normalize(ge1)
                replaceNode(pf1, ge2)
                pf1 = ge2
                ge1 = ge2
            }
            var ge3 = pf2 as Constant
            if (ge3.getNodeMode() == NodeMode.RAW) {
                val ge4 = Arithmetic.normalize(ge3)
                replaceNode(pf2, ge4)
                pf2 = ge4
                ge3 = ge4
            }
            setNodeFlag(pf1)
            ge1.reduceLeaf()
            val sj1 = ge3.getBuffer()!!
            if (sj1.isZero()) {
                ge3.removeLeadingSign()
                xf1.setOperator(i - 1, Constants.SIGN)
            } else {
                xf1.removeOperand(i)
                xf1.removeOperatorAt(i - 1)
                val sj2 = ge3.getBuffer()!!
                ge1.appendBuffer(sj2, true, true)
                val sj3 = ge1.getBuffer()!!
                if (sj3.getDirection() !== getDirection()) {
                    ge1.reduceLeaf()
                }
            }
        }
        return true
    }

    fun reduceFromNode(pf1: Node) {
        val pf2 = pf1.getParent()
        if (!Arithmetic.isCompound(pf2)) {
            return
        }
        val i0 = pf2!!.indexOfChild(pf1)
        var i = i0
        val i1: Int
        if (pf1.getStatus() > 0) {
            i++
            i1 = 1
        } else {
            i1 = 0
        }
        val z = if (i < pf2.getChildCount()) {
            combineAt(pf2 as Compound, i, false)
        } else {
            false
        }
        if (i < pf2.getChildCount() - 1 && i1 == 0 && !z) {
            combineAt(pf2 as Compound, i + 1, false)
        }
    }

    fun enterOperator(key: Constants) {
        Assert.checkPlain(key.getArity() > 0)
        if (!checkOperator(key, false)) {
            return
        }
        onBeforeLoad()
        val overrideCursor: Node? = if (isReady2()) {
            val current = (getCursor()!! as CalcCursor).getCalculator().getCurrent()!!
            val node = LayoutRules.extractResult(current)
            applyConversion()
            node
        } else {
            null
        }
        refreshState(true, key)
        var pf2: Node = getCurrentNode()!!
        val a6 = pf2.getStatus()
        var newOp = key
        val mode = OpNode()
        if (overrideCursor != null) {
            mode.setChild(0, overrideCursor)
            appendNode(mode)
        } else {
            if (a6 == 0) {
                pf2 = Placeholder()
                mode.setChild(0, pf2)
                appendNode(mode)
            } else {
                applyOperator(Constants.SELECT_OPERAND, false)
                pf2 = getCurrentNode()!!
                replaceNode(pf2, mode)
                if (pf2 is GroupNode) {
                    val group: GroupNode = pf2
                    pf2 = group.getContent()
                    group.setContent(Placeholder())
                }
                mode.setChild(0, pf2)
            }
        }
        if (key == Constants.POWER_KEY || key == Constants.ALT_POWER_KEY || key == Constants.NEGATIVE_POWER_KEY) {
            val power = Constants.POWER
            val ge1 = Constant(getDirection())
            val sj1 = ge1.getBuffer()!!
            val builder = sj1.getDigitsBuilder()
            if (key == Constants.POWER_KEY) {
                builder.append("")
            } else if (key == Constants.ALT_POWER_KEY) {
                builder.append("")
            } else {
                builder.append('-' + "")
            }
            mode.setChild(1, ge1)
            newOp = power
        }
        mode.setMode(newOp)
        if (overrideCursor == null && Arithmetic.isEmpty(pf2)) {
            setNodeFlag(pf2)
            pf2.markDirty()
        } else {
            setNodeFlag(mode)
            mode.reduceLeaf()
        }
        dispatchAction(Update.CHANGED)
        refreshDisplay()
    }

    private fun removeEmptyGroup(): Boolean {
        val pf1 = getCurrentNode()!!
        val a6 = pf1.getStatus()
        if (pf1.getParent() == null) {
            return false
        }
        if (pf1.getParent() !is OpNode) {
            return false
        }
        val pf2 = pf1.getParent()!!
        val jn1 = pf2 as OpNode
        if (!jn1.getType().hasVariableArity()) {
            return false
        }
        var i = jn1.indexOfChild(pf1)
        var pf3: Node? = null
        var pf4: Node? = null
        if (i > 0 && pf1 is Placeholder && a6 == 0) {
            pf3 = jn1.getChildOrNull(i - 1)
            pf4 = pf1
        } else {
            if (i <= 0) {
                return false
            }
            i--
            if (jn1.getChild(i) !is Placeholder || a6 != 0) {
                return false
            }
            pf4 = jn1.getChild(i)
            pf3 = pf1
        }
        if (pf4 == null) {
            return false
        }
        if (jn1.getChildCount() < jn1.getType().getArity() + 2) {
            return false
        }
        if (pf4.isProtected()) {
            return false
        }
        jn1.removeChild(i)
        setNodeFlag(pf3!!)
        if (pf3 === pf1) {
            pf3.markDirty()
        } else {
            pf3.reduceLeaf()
        }
        return true
    }

    fun insertEmptyNode(pf1: Node) {
        val pf2 = Placeholder()
        replaceNode(pf1, pf2)
        setNodeFlag(pf2)
        pf2.reduceLeaf()
        val pf3 = getCurrentNode()!!
        reduceFromNode(pf3)
        val pf4 = getCurrentNode()!!
        reduceNode(pf4)
    }

    private fun unwrapPair(pf1: Node): Boolean {
        val pf2 = pf1.getParent()
        if (pf2 !is OpNode) {
            return false
        }
        val jn1 = pf2
        if (jn1.getType() != Constants.EXPONENT_NOTATION) {
            return false
        }
        val pf3 = jn1.getChild(1)
        val pf4 = jn1.getChild(2)
        if (!pf3.isLeaf() || pf3.getStatus() != 0 || pf3 !is Placeholder || pf4 !is Placeholder) {
            return false
        }
        val pf5 = jn1.getChild(0)
        replaceNode(pf2, pf5)
        setNodeFlag(pf5)
        pf5.reduceLeaf()
        return true
    }

    fun handleKey(op: Constants) {
        when (op) {
            Constants.SYMBOL_A, Constants.SYMBOL_B, Constants.SYMBOL_C,
            Constants.SYMBOL_D, Constants.SYMBOL_E, Constants.SYMBOL_F,
            Constants.SYMBOL_G, Constants.SYMBOL_H, Constants.SYMBOL_I,
            Constants.SYMBOL_J, Constants.SYMBOL_K, Constants.SYMBOL_L,
            Constants.SYMBOL_M, Constants.SYMBOL_N, Constants.SYMBOL_O,
            Constants.SYMBOL_P -> {
                insertChar(op.getSymbol())
            }
            Constants.DOUBLE_ZERO -> appendZeros(2)
            Constants.TRIPLE_ZERO -> appendZeros(3)
            Constants.TRY_APPEND -> tryAppend()
            Constants.PENDING_ACTION -> processPendingAction()
            Constants.TOGGLE -> toggle()
            Constants.FLUSH_BATCH -> flushBatch()
            Constants.PROCESS_EDIT -> processEdit()
            else -> Assert.fail("" + op)
        }
    }

    fun swapArguments(pf1: Node?): Boolean {
        val pf2 = pf1!!.getParent()
        if (pf2 !is OpNode) {
            return false
        }
        val jn1 = pf2
        if (jn1.getType() != Constants.EXPONENT_NOTATION) {
            return false
        }
        val pf3 = jn1.getChild(0)
        if (!pf3.isLeaf() || pf3 !is Constant || !pf3.isZeroValue()) {
            return false
        }
        val pf4 = jn1.getChild(1)
        val pf5 = jn1.getChild(2)
        jn1.removeChild(1)
        jn1.removeChild(1)
        val jn2 = OpNode()
        jn2.setChild(0, pf4)
        jn2.setChild(1, pf5)
        jn2.setMode(Constants.BASE_EXPONENT)
        replaceNode(pf2, jn2)
        setNodeFlag(jn2)
        jn2.markDirty()
        return true
    }

    override fun handleOp(op: Constants) {
        when (op.ordinal) {
            1 -> resetInput()
            3 -> clearFlag()
            52 -> goForward()
            53 -> goBack()
            // digit keys: the symbol minus '0' is the digit value
            54, 55, 56, 57, 58, 59, 60, 61, 62, 63 -> {
                try {
                    val qh1 = getCursor()!!
                    if (qh1.getPhase() == 1) {
                        insertNodeAt(op.getSymbol() - '0')
                    } else {
                        appendNumber(op.getSymbol() - '0')
                    }
                } finally {
                    clearFlag()
                }
            }
            else -> clearFlag()
        }
    }

    open fun evaluateInput2() {
        stepBack()
        val qh1 = getCursor()!!
        val pf1 = (qh1 as CalcCursor).getCalculator().getCurrent()
        if (Arithmetic.isEmpty(pf1)) {
            return
        }
        if (getCursor()!!.isReady() && getCursor()!!.getPendingOperator() != null) {
            evaluateSelected()
            return
        }
        if ((getCursor() as CalcCursor).getCalculator().isActive()) {
            val mcs = arrayOf(Constants.CONVERT, Constants.CONVERT_BACK)
            val ks1 = getSession2()!!
            if (Arithmetic.matchesAny(pf1, mcs, ks1)) {
                val ks2 = getSession2()!!
                Arithmetic.transform(pf1!!, true, ks2)
            }
        }
        if (pf1!!.hasChanged()) {
            dispatchAction(Update.CHANGED)
        }
        (getCursor() as CalcCursor).getCalculator().setActive(true)
        pf1.reevaluate()
        recompute()
    }

    private fun evaluateSelected() {
        val qh1 = getCursor()!!
        val be1 = (qh1 as CalcCursor).getCalculator()
        val gqa1 = getSettings()!!
        if (!gqa1.isLiveMode()) {
            refreshResult()
        }
        val pf1 = (getCursor() as CalcCursor).getLastResult() ?: return
        if (getCurrentNode() != null) {
            val pf2 = (getCursor() as CalcCursor).getCalculator().getCurrent()!!
            pf2.reevaluate()
        }
        val ks1 = getSession2()!!
        val al1 = getDirection()
        val pb1 = getPolicy()
        val jb1 = getTrack()
        val lb1 = Rounding
        val fmt = Formatter(ks1, al1, pb1, jb1, lb1, null)
        val pf2 = fmt.format(pf1)
        val xf1 = Compound()
        xf1.appendOperand(pf2)
        val mc1 = getCursor()!!.getPendingOperator()!!
        xf1.appendOperator(mc1)
        val pf3 = getCursor()!!.getSchedule()!!
        xf1.appendOperand(pf3)
        xf1.relayout(false)
        be1.setCurrent(xf1)
        if (!(getCursor() as CalcCursor).getCalculator().isActive()) {
            (getCursor() as CalcCursor).getCalculator().setActive(true)
        }
        refreshDisplay()
    }

    fun applyConversion() {
        val pc1 = LayoutRules
        val qh1 = getCursor()!!
        val pf1 = (qh1 as CalcCursor).getCalculator().getCurrent()!!
        val pair = pc1.convert(pf1)
        val pf2 = pair.component1()
        val uh1 = pair.component2()
        if ((getCursor() as CalcCursor).getCalculator().isActive()) {
            commitActive()
        }
        (getCursor() as CalcCursor).getCalculator().setCurrent(pf2)
        val be1 = (getCursor() as CalcCursor).getCalculator()
        be1.applyTo(uh1!!)
        notifyChanged()
        refreshDisplay()
        notifyUpdate(Update.CHANGED)
    }

    fun commitInput2() {
        onBeforeLoad()
        val qh1 = getCursor()!!
        val pf1 = (qh1 as CalcCursor).getCalculator().getCurrent()!!
        if (pf1.hasWinningChild(true)) {
            applyConversion()
            return
        }
        if ((getCursor() as CalcCursor).getCalculator().isActive()) {
            commitActive()
            return
        }
        val pf2 = getCurrentNode()!!
        val a6 = pf2.getStatus()
        retreat()
        if (pf2 !== getCurrentNode() || a6 != pf2.getStatus()) {
            reevaluateAll()
        }
    }

    override fun dispatchKeyText(key: Constants, s: String?) {
        if (!isOperatorAllowed(key)) {
            return
        }
        val wb1 = key.getCategory()
        when (wb1) {
            KeyCategory.SIMPLE -> {
                press(key)
            }
            KeyCategory.FUNCTION -> {
                pressFunction(key, s)
            }
            KeyCategory.OPERATOR -> pressOperator(key)
            KeyCategory.EDIT -> handleKey(key)
            KeyCategory.TEXT -> insertKeyText(key, s)
            KeyCategory.POSTFIX -> enterOperator(key)
        }
        refreshFlags()
    }

    fun tryInsertOperator(li1: Grid, pf1: Node): Boolean {
        val i = li1.getColumnCount()
        val i1 = li1.getRowOf(pf1)
        val a10 = li1.getColumnOf(pf1)
        var i2 = li1.getRowCount()
        val i3 = i2 - 1
        if (i1 == i3 && a10 == 0 && pf1.isBlank() && li1.canRemoveRow()) {
            li1.swapRows(i3, i)
            i2 -= 2
            val pf2 = li1.subGrid(i2, i - 1)
            setNodeFlag(pf2)
            pf2.reduceLeaf()
            return true
        }
        return false
    }

    fun findAncestorOperand(pf1: Node?): Node? {
        var node = pf1
        while (node != null) {
            val pf2 = node.getParent() ?: return null
            if (pf2.indexOfChild(node) > 0) {
                return node
            }
            val isFold = Arithmetic.isGroup(pf2) && (pf2 as GroupNode).isEnclosed()
            if (isFold || Arithmetic.isBoundaryNode(pf2) || Arithmetic.isContainerNode(pf2)) {
                return pf2
            }
            node = node.getParent()
        }
        return null
    }

    open fun flushPending() {
        val y1 = getLayout()
        y1?.refresh()
    }

    override fun setTitle(s: String) {
        Assert.unsupported()
    }

    fun removeNode(pf1: Node) {
        removeNodeChild(pf1)
    }

    override fun setEnabled(z: Boolean) {}
}
