/*
 * Edits a calculator's expression tree in answer to keys. The cursor's store holds the root and
 * the caret node, which is its last node and carries a status position. Each edit splits, wraps,
 * merges or replaces nodes under that root, moves the caret with setSession, and redraws through
 * updateDisplay and notifyUpdate. Keys arrive through dispatchAction, dispatchKeyText, handleKey
 * and handleOp, which route by ordinal or by category; most handlers call tryInsertOperator,
 * onBeforeLoad and processOperator first. replaceNode is the basic swap, and reduceNode,
 * mergeGroup, normalize and combineAt tidy the tree afterwards.
 */
package android.core

import java.util.ArrayList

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

    /**
     * The editor's mode is fixed at STANDARD for its whole life and is what getFilter reports.
     */
    @JvmField
    val mode = CalcMode2.STANDARD

    /**
     * The one History that this editor feeds. flushBatch loads it with a forked session and a copy
     * of the root and then executes it. onResult copies its first child and its session back into
     * the editor. onBeforeLoad clears its node, and most entry points call onBeforeLoad before
     * they touch it.
     */
    @JvmField
    val history = History(null)

    init {
        // Activation follows isReady2, which reads a remote feature flag. Registering this editor,
        // a ResultListener, is what lets onResult below receive the FINISHED and UPDATED callbacks
        // it handles.
        history.setActive(isReady2())
        history.register(this)
    }

    override fun getSection(): HistorySection = this.history

    /**
     * Prepares the tree and caret before key op takes effect, in a fixed order. First, an inverted
     * store has its result taken as the new expression. Next, a missing caret is placed. Then the
     * handle is moved around a division according to the key's category, and bracket, template and
     * function-slot cases are adjusted. Last, a root typed as an error is refreshed. press,
     * pressOperator, pressFunction, insertExpression and insertSubexpression all call it before
     * they insert anything.
     */
    fun processOperator(flag: Boolean, op: Operator) {
        val status = (cursor!! as StackState).store
        if (status.inverted) {
            try {
                // popResult gives the cursor's default piece when there is one and otherwise
                // evaluates the current node. saveToStore runs before anything is placed, and diff
                // can be null, which is why it is checked.
                val diff = popResult(true, false)
                (cursor as StackState).saveToStore()
                // Without flag the result is only popped and stored, and nothing new becomes the
                // root. With flag the popped node is simplified and placed as root without moving
                // the caret, and a CONTENT update is sent because notify is true.
                if (flag && diff != null) {
                    val simplifier = ExpressionSimplifier(this)
                    val expr = simplifier.simplifyExpression(diff)
                    placeResult(expr, false, true)
                }
            } catch (e: CalcException) {
                // A failed pop or simplification still leaves a tree to edit, because an empty
                // placeholder becomes the root.
                placeResult(PlaceholderNode(), false, true)
            }

        }
        // currentNode comes from the store's lastNode. When it is null, the session moves to the
        // root and the caret goes to the root's right end, so the checks below always have a node
        // to read. The root must exist at this point.
        val flag1 = this.currentNode == null
        if (flag1) {
            val node = status.root
            this.setSession(node)
            node!!.stepRightmost()
            Logger.main.debug(Cursor.unscrambleText(""))
        }
        // Both checks read the caret before anything changes. isAtGroupEnd means the caret is at
        // the right end of an operand that DIVIDE follows. isAtPowerEnd, through
        // isAtDenominatorStart, means the caret is at status 0 of an operand that DIVIDE precedes.
        val atGroupEnd = this.isAtGroupEnd()
        val atPowerEnd = this.isAtPowerEnd()
        if (atGroupEnd || atPowerEnd) {
            val node = this.currentNode!!
            val groupNode = node.parent
            var target = node
            if (!atGroupEnd) {
                // At a denominator start, the node whose type decides the DIGIT case is the child
                // one index to the left in the same parent, not the caret's own node.
                target = groupNode!!.getChild(groupNode.indexOfChild(node) - 1)
            }
            // Operators listed here keep the cursor attached to the preceding node
            val deactivate = when (op.category()) {
                KeyCategory.DIGIT -> target is EditableNumber || target is PlaceholderNode
                KeyCategory.OPERATOR -> true
                KeyCategory.FUNCTION, KeyCategory.CONSTANT, KeyCategory.COMMAND -> false
                KeyCategory.SPECIAL -> op.ordinal == 14 || op.ordinal == 72
                else -> false
            }
            // A key that counts moves the handle forward out of a denominator start through
            // applyDefaultHandle. A key that does not count moves it back out of a numerator end
            // through detachHandle. The other two combinations leave the caret where it is.
            if (deactivate && atPowerEnd) {
                this.applyDefaultHandle()
            } else if (!deactivate && atGroupEnd) {
                this.detachHandle()
            }
        }
        // In brackets, with the caret at status 0 of an operator node's first child, the handle
        // moves forward first. The only keys that skip this step are those that are both postfix
        // and in the DIGIT category.
        if (this.isWrappedInBrackets() && this.isAtFirstChild()
            && (!op.isPostfix() || op.category() != KeyCategory.DIGIT)) {
            this.applyDefaultHandle()
        }
        val operator = Operator.TEMPLATE
        // isSingleFractionOperand holds only for an INTEGRAL node at status 1. For TEMPLATE the
        // session then moves into that node's child at index 3, and that child's status is set to
        // 1.
        if (op === operator && this.isSingleFractionOperand()) {
            val templateNode = this.currentNode!!
            this.setSession(templateNode.getChild(3))
            templateNode.getChild(3).setStatus(1)
        }
        // CLEAR and every FUNCTION key empty the argument slot that isInsideFunction recognises. A
        // node that is already a placeholder is left as it is; anything else is swapped for a new
        // PlaceholderNode, and replaceNode carries the caret over.
        if (op === Operator.CLEAR || op.category() == KeyCategory.FUNCTION) {
            if (this.isInsideFunction()) {
                val current = this.currentNode
                if (!ExpressionHelper.isPlaceholderNode(current)) {
                    val placeholder = PlaceholderNode()
                    this.replaceNode(current!!, placeholder)
                }
            }
        }
        // The root is refreshed with both flags set when its node type is SYNTAX, MATH, DOMAIN or
        // OVERFLOW; a root of any other type is left as it is.
        val root = status.root!!
        val errorCode = root.getNodeType()
        if (errorCode == ErrorCode2.SYNTAX
            || errorCode == ErrorCode2.MATH
            || errorCode == ErrorCode2.DOMAIN
            || errorCode == ErrorCode2.OVERFLOW) {
            root.refresh(true, true)
        }
    }

    /**
     * The title is the root rendered as text. The root is copied with copyNode(false),
     * hasWinningChild is called on the copy, verbose output is switched on, and formatTrimmed
     * renders it. getFormatter must not return null here.
     */
    override fun getTitle(): String {
        val root = (cursor!! as StackState).store.root!!
        val copy = root.copyNode(false)
        copy.hasWinningChild()
        val formatter = getFormatter()!!
        formatter.setVerbose(true)
        val history = getFormatter()!!
        return history.formatTrimmed(copy)
    }

    /**
     * New sessions are StackState instances. The many casts of cursor to StackState in this class
     * rely on the cursor being of that type.
     */
    override fun createState2(): Session {
        return StackState()
    }

    /**
     * Readiness mirrors a remote feature flag. Being final, it cannot be changed by subclasses,
     * and the init block uses it to activate the history.
     */
    final override fun isReady2(): Boolean {
        return RemoteConfigHelper.isFeatureEnabled()
    }

    /**
     * Loads saved state under lock after the history's node has been cleared. If the loaded root
     * is open, updateDisplay runs so the history and view match the loaded tree. The value
     * returned is super.loadState's.
     */
    override fun loadState(): Boolean {
        var state = false
        synchronized(lock) {
            onBeforeLoad()
            state = super.loadState()
            val renderer = cursor!! as StackState
            val container = renderer.store.root
            if (container!!.getOpen()) {
                updateDisplay()
            }
        }
        return state
    }

    /**
     * Clears the history's node. Most edit entry points call this first, and loadState,
     * forceReevaluate, flushBatch and refreshState call it before they hand work to the history.
     */
    override fun onBeforeLoad() {
        val states = this.history
        states.setNode(null)
    }

    /**
     * The store's detach does the work of making node the caret node, and the view is then
     * refreshed through notifyChanged. node must not be null even though the type allows it.
     */
    override fun setSession(node: GameNode?) {
        this.currentNode
        val status = (cursor!! as StackState).store
        status.detach(node!!)
        this.notifyChanged()
    }


    /**
     * Puts node beside the caret. If the caret is on a placeholder outside brackets, the
     * placeholder is simply replaced. Otherwise applyOperator(MULTIPLY) may first split the
     * current number, and node then goes into the surrounding chain, which is created if needed,
     * joined by the operator that combinedOperatorType picks. Node goes before the current node
     * when the caret is at status 0 and after it otherwise. In every case the caret ends at node's
     * left end.
     */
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
            // If the current node already sits in a composite, node goes into that chain at its
            // index. Otherwise a new FormulaChain takes the current node's place and holds it at
            // index 0, so newStatus stays 0.
            if (helper.isCompositeNode(mainNode.parent)) {
                parent2 = mainNode.parent as FormulaChain
                newStatus = parent2.indexOfChild(mainNode)
            } else {
                parent2 = FormulaChain()
                this.replaceNode(mainNode, parent2)
                parent2.insertOperand(0, mainNode)
            }

            val chain = parent2
            // combinedOperatorType always gets the left operand first. Example: chain a × b with
            // the caret in b at index 1. At status 0, node goes to index 1 and the operator to
            // index 1, giving a × node ? b. At a later status, the operator goes to index 1 and
            // node to index 2, giving a × b ? node.
            if (state == 0) {
                chain.insertOperand(newStatus, node)
                chain.insertOperator(newStatus, helper.combinedOperatorType(node, mainNode))
            } else {
                val type = helper.combinedOperatorType(mainNode, node)
                chain.insertOperator(newStatus, type)
                chain.insertOperand(newStatus + 1, node)
            }
        } else {
            // A bare placeholder at the caret is replaced outright and no operator is added.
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
        // Splits the current editable number at the caret into two numbers joined by operator,
        // using MULTIPLY when operator is null. The precondition requires an EditableNumber whose
        // caret is before its maximum status. Both halves are rebuilt through setState(PLAIN). The
        // pair takes the number's place, and the caret goes to the end of the left half. Example:
        // 12|34 with MINUS becomes 12 − 34, with the caret after the 2.
        val maxStatus = current.getStatus()
        Preconditions.checkPlain(current is EditableNumber && maxStatus < current.getMaxStatus())
        val number = current as EditableNumber
        val oldLeft = number.leftPart

        val optimizedLeft = EditableNumber(oldLeft.numberType)
        optimizedLeft.setState(NodeMode.PLAIN, oldLeft, true)
        val oldRight = number.splitAfterCursor()

        val optimizedRight = EditableNumber(oldRight.numberType)
        optimizedRight.setState(NodeMode.PLAIN, oldRight, true)

        // Only the right half keeps the exponent flag. The left half is always created as a plain
        // number.
        if (number.isInExponent) {
            optimizedRight.setInExponent(true)
        }

        val nodeParent = number.parent
        val parent: FormulaChain
        var index = 0

        // Inside an existing chain, the old number is removed so the left half, the operator and
        // the right half can all go in at its index. Elsewhere a new chain replaces the number and
        // index stays 0.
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
        // Swaps node for a new, empty number in the editor's number base. replaceNode moves the
        // caret to it when node held the caret. convertToNumber and wrapInGroup both forward here.
        val number = EditableNumber(getNumberType())
        this.replaceNode(node, number)
        return number
    }

    private fun insertOperator(op: Operator?) {
        val node = this.currentNode!!
        // Handles an operator typed inside a three-part MIXED_FRACTION group; the precondition
        // checks the parent's type. With the caret in the first child, the digits before the caret
        // move out in front of the group as a separate operand. Elsewhere the group is broken into
        // its first child, ADD, and a two-part FRACTION of its other children.
        val status = node.getStatus()
        val nodeGroup = node.parent as GroupNode2
        var i = 0
        Preconditions.checkPlain(nodeGroup.getType() == Operator.MIXED_FRACTION)
        // This branch requires a number or placeholder with the caret past status 0 whose parent
        // is a GroupNode2.
        if (this.isDirectlyInGroup()) {
            val isNumber = node is EditableNumber
            Preconditions.checkPlain((isNumber || node is PlaceholderNode) && status > 0)
            Preconditions.checkPlain(node.parent != null && node.parent is GroupNode2)
            val replacement: GameNode
            if (isNumber) {
                val number = node as EditableNumber
                val leftPart = number.leftPart
                val left = EditableNumber(leftPart.numberType)
                replacement = left
                left.setState(NodeMode.PLAIN, leftPart, true)
                // With the caret at the number's end, every digit has moved out, so the number
                // becomes a placeholder. Otherwise the number keeps only what follows the caret.
                if (status == number.getMaxStatus()) {
                    this.replaceNode(node, PlaceholderNode())
                } else {
                    number.setState(NodeMode.PLAIN, number.splitAfterCursor(), true)
                }
            } else {
                // With a placeholder in the first child, the operand moved out in front is a new
                // placeholder.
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

            // Example: the mixed fraction [12|3, a, b] with op MINUS, sitting at index i of a
            // chain. The operand 12 is inserted at index i with MINUS after it, so the chain reads
            // 12 − [3, a, b]. The caret goes to the end of 12.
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
        // The three children are read after the group has left its chain, or after a new chain has
        // taken its place. The group itself does not return to the tree.
        val whole = nodeGroup.getChild(0)
        val numerator = nodeGroup.getChild(1)
        val denominator = nodeGroup.getChild(2)
        val fraction = GroupNode2()
        fraction.setMode(Operator.FRACTION)
        fraction.setChild(0, numerator)
        fraction.setChild(1, denominator)
        parent3.insertOperand(index, whole)
        parent3.insertOperator(index, Operator.ADD)
        parent3.insertOperand(index + 1, fraction)
        // node is the numerator or the denominator, because the first child took the other branch.
        // It now lives in the new fraction, so setting its old status puts the caret back where it
        // was.
        this.setSession(node)
        node.setStatus(status)
    }

    fun replaceNode(current: GameNode, replacement: GameNode) {
        // Puts replacement where current was: at current's index in its parent, or as the store's
        // root when current had no parent. It then moves the caret. If replacement was already
        // marked, it keeps its own status, or goes to its right end when that status is -1. If
        // only current was marked, the caret goes to replacement's left end when current's status
        // was 0 and to its right end otherwise.
        val isMarked = replacement.getMarked()
        val replacementStatus = if (isMarked) replacement.getStatus() else -1
        val wasMarked = current.getMarked()
        var currentStatus = -1

        // The caret's old status is saved and resetUpward runs on the root before the swap, but
        // only when current held the caret.
        if (wasMarked) {
            currentStatus = current.getStatus()
            val controller = cursor!! as StackState
            val currentRoot = controller.store.root
            currentRoot!!.resetUpward()
        }

        val currentParent = current.parent
        // A placeholder being replaced is reported to its parent through onChildChanged while it
        // is still the parent's child.
        if (current.isPlaceholder()) {
            currentParent?.onChildChanged(current)
        }

        if (currentParent != null) {
            // After the swap current has no parent. Callers such as appendNode, wrapWithOperator
            // and adoptChildren rely on this when they put current back as a child of its own
            // replacement.
            currentParent.insertChild(currentParent.indexOfChild(current), replacement)
            replacement.parent = currentParent
            current.parent = null
        } else {
            // current was the root, so the store's root switches to replacement and replacement
            // has no parent.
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
        // Turns each IMPLICIT_MULTIPLY that follows a number into an explicit MULTIPLY when the
        // child at i + 1 is a number, a unary operator node or a binary operator node. Every other
        // operator is left as it is. Example: 2 IMPLICIT_MULTIPLY 3 becomes 2 × 3, while 2
        // IMPLICIT_MULTIPLY x, with x a variable, is kept.
        var i = 0
        val tail = fc.childCount - 1

        // i runs only to childCount − 2, because each check reads the operator after operand i.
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
        // Flattens chain fc into its parent chain at fc's position; the parent must be a
        // FormulaChain. Operands and operators move up in order. A leading placeholder that needs
        // bracketing after an IMPLICIT_MULTIPLY is dropped instead of moved. The caret is saved
        // before the move and set again afterwards, and simplifyGroup runs on the parent when
        // simplifyParent is true.
        Preconditions.checkPlain(fc.parent != null)
        Preconditions.checkPlain(fc.parent is FormulaChain)
        var currentMark: GameNode? = null
        var currentStatus = -1
        // The caret is remembered only when fc contains it, so it can be set again once the
        // children have moved.
        if (fc.getMarked()) {
            currentMark = this.currentNode!!
            currentStatus = currentMark.getStatus()
        }

        val parent = fc.parent as FormulaChain
        val indexOfChild = parent.indexOfChild(fc)
        // fc is removed from the parent first. From then on, operand idx of fc lands at
        // indexOfChild + idx + offset.
        parent.removeOperand(indexOfChild)

        val childCount = fc.childCount

        var offset = 0
        for (idx in 0 until childCount) {
            // Operand 0 is always taken, because each pass removes it from fc. idx counts how many
            // operands have been handled.
            val nodeAtIndex = fc.getOperand(0)
            if (idx == 0 && ExpressionHelper.isPlaceholderNode(nodeAtIndex)) {
                val placeholderNode = nodeAtIndex as PlaceholderNode
                if (placeholderNode.needsBracketing() && indexOfChild > 0) {
                    val previous = indexOfChild - 1
                    if (parent.getOperator(previous) === Operator.IMPLICIT_MULTIPLY) {
                        // If the caret was in the dropped placeholder, it moves to the end of the
                        // operand before fc in the parent.
                        if (currentMark == nodeAtIndex) {
                            val parentCurrentNode = parent.getOperand(previous)
                            currentMark = parentCurrentNode
                            currentStatus = parentCurrentNode.getMaxStatus()
                        }

                        fc.removeOperand(0)
                        // When the placeholder was fc's only operand, the IMPLICIT_MULTIPLY before
                        // fc is removed too, and the loop ends.
                        if (childCount == 1) {
                            parent.removeOperatorAt(previous)
                            break
                        }

                        // The parent's operator before fc takes fc's first operator. offset
                        // becomes −1, so the next operand lands where the placeholder would have
                        // gone.
                        parent.setOperator(previous, fc.getOperator(0))
                        --offset
                        continue
                    }
                }
            }

            fc.removeOperand(0)
            parent.insertOperand(indexOfChild + idx + offset, nodeAtIndex)

            // Every operand but the last is followed by an operator.
            if (idx < childCount - 1) {
                var leftOperator: Operator = fc.getOperator(idx)
                // An IMPLICIT_MULTIPLY after fc's first operand becomes MULTIPLY when that operand
                // is a number and the parent's child just before fc's position is also a number.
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
        // Walks from start up to the root and tidies every FormulaChain on the way. A trailing
        // placeholder joined by IMPLICIT_MULTIPLY is dropped, a chain left with one child is
        // replaced by that child, and a chain inside another chain is merged into it. The caret
        // node and status are tracked through every change and set again at the end. Example: 3
        // IMPLICIT_MULTIPLY □ with the caret in □ becomes just 3, with the caret at the end of 3.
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
                            // When the dropped placeholder held the caret, the caret moves to the
                            // end of the operand before it.
                            if (focus === node.getOperand(last)) {
                                focus = node.getOperand(operatorIndex)
                                focusStatus = node.getOperand(operatorIndex).getMaxStatus()
                            }

                            node.removeOperand(last)
                            node.removeOperatorAt(operatorIndex)
                        }
                    }
                }

                // A chain down to one operand must have no operators left. That operand replaces
                // the chain, and the walk climbs from it.
                if (node.childCount == 1) {
                    Preconditions.checkPlain(node.operatorCount == 0)
                    next = node.getChild(0)
                    this.replaceNode(node, next)
                } else {
                    // mergeGroup can move the caret, so the current node is read back. After the
                    // merge, node's children live in outer, and the walk continues from outer's
                    // first child, whose parent is outer.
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

            // Climbing by parent ends the loop once the root has been handled.
            node = next.parent
        } while (node != null)

        this.setSession(focus)
        focus.setStatus(focusStatus)
    }

    private fun notifyChanged() {
        // Refreshes the attached layout's view, if there is one. setSession and most edits end
        // with this call.
        val activity = this.layout
        activity?.refreshView()

    }

    override fun resolveDevice(result: EntryKind?): AngleUnit {
        // ANSWER and MEMORY entries use RADIAN, and every other kind, including null, uses DEGREE.
        // createContext below applies the same rule.
        var angleUnit: AngleUnit = AngleUnit.DEGREE
        if (result == EntryKind.ANSWER || result == EntryKind.MEMORY) {
            angleUnit = AngleUnit.RADIAN
        }

        return angleUnit
    }

    override fun createContext(result: EntryKind?): AngleUnit {
        var angleUnit: AngleUnit = AngleUnit.DEGREE
        if (result == EntryKind.ANSWER || result == EntryKind.MEMORY) {
            angleUnit = AngleUnit.RADIAN
        }

        return angleUnit
    }

    override fun getFilter(): CalcMode2 {
        return this.mode
    }

    override fun readExtras(states: Version) {
        // Data saved before major version 66 has every stacked piece passed through upgradeNode,
        // which refreshes it. Newer data is kept as super.readExtras read it.
        super.readExtras(states)
        if (!states.isAtLeastMajor(66)) {
            val nodes = (cursor!! as StackState).getPieces()
            val count = ExpressionHelper.sizeOfList(nodes)
            var index = 0
            while (index < count) {
                val node = ExpressionHelper.nodeAt(nodes, index)
                index++
                upgradeNode(node)
            }
        }
    }

    fun getHistory(): ChildNode {
        // The history is returned as a ChildNode.
        return this.history
    }

    /**
     * The caret node is whatever the store reports as its last node. It is null when nothing is
     * current, which processOperator repairs.
     */
    val currentNode: GameNode?
        get() {
            val status = (cursor!! as StackState).store
            return status.lastNode()
        }

    // The parts call these under the names of their own versions; they stand here once for all of them.

    /** The result on show, taken to go on with (a copy), or the current node evaluated when none is shown. */
    fun popResult(allowExpr: Boolean, skipNormalize: Boolean): GameNode? {
        // With no default piece shown, the current node is evaluated with the given flags instead.
        val shown = (cursor as Calculator).getDefaultPiece() ?: return evaluateCurrent(allowExpr, skipNormalize)
        return shown.copyNode(false)
    }

    /** Makes [node] the expression; with [moveCaret] the caret goes to its end. */
    fun placeResult(node: GameNode, moveCaret: Boolean, notify: Boolean) {
        (cursor as Calculator).store.root = node
        // Without moveCaret the root changes but the caret node is not moved. notify sends a
        // CONTENT update.
        if (moveCaret) {
            setSession(node)
            node.stepRightmost()
        }
        if (notify) notifyUpdate(Update.CONTENT)
    }

    /** Puts [node] in place of the expression (a simplified form, say). */
    fun replaceWith(node: GameNode, moveCaret: Boolean, notify: Boolean) = placeResult(node, moveCaret, notify)

    // A denominator's start and a numerator's end: there the caret steps over the division sign.
    fun isAtPowerEnd(): Boolean = isAtDenominatorStart()

    /**
     * True at the right end of an operand that DIVIDE follows. moveNext uses this to step the root
     * back before it detaches the handle.
     */
    fun isAtPowerStart(): Boolean = isAtGroupEnd()

    /**
     * The formatter is the store from getStore, the same object the store property returns.
     */
    fun getFormatter(): Formatter2? = getStore()

    @get:JvmName("storeValue")
    val store: Formatter2?
        get() = getStore()

    // New numbers are typed in the editor's number base.
    fun getNumberType(): Direction = getSource()

    /**
     * Gives the same number base as getNumberType. handleNegation uses it both to create numbers
     * and to reject numbers typed in another mode.
     */
    fun currentMode(): Direction = getSource()

    // Trees saved by older versions are evaluated afresh.
    fun upgradeNode(node: GameNode?) {
        // A null node is skipped. Each other node is refreshed without flag.
        node?.refresh(false)
    }

    fun resetInput() = clearPending()

    /**
     * With flag false, an inverted store's result is taken and stored, but it is neither
     * simplified nor placed as the root.
     */
    fun processOperator(op: Operator) = processOperator(false, op)

    fun refreshState(flag: Boolean, op: Operator) = processOperator(flag, op)

    /**
     * The arguments are in the reverse order of applyOperator's: detach comes first here.
     */
    fun resolveOperator(detach: Boolean, op: Operator): Boolean = applyOperator(op, detach)

    fun checkOperator(op: Operator, convert: Boolean): Boolean = tryInsertOperator(op, convert)

    fun convertToNumber(node: GameNode): EditableNumber = replaceWithNumber(node)

    fun wrapInGroup(node: GameNode): EditableNumber = replaceWithNumber(node)

    /**
     * The one-argument setNodeFlag moves the caret to node. The two-argument setNodeFlag further
     * down sets a group's forced flag or an operator's enabled flag instead.
     */
    fun setNodeFlag(node: GameNode) = setSession(node)

    // The update a change asks of the screen, kept until the key has been handled.
    fun applyUpdate(mode: DisplayMode) = setPendingAction(
        when (mode) {
            // The mapping is FULL and g to Update.FULL, CONTENT and RESULT to Update.CONTENT, EDIT
            // and k to Update.EDIT, and every other mode, CURSOR and MARKS among them, to
            // Update.m. The update is only recorded, and processPendingAction sends it later.
            DisplayMode.FULL, DisplayMode.g -> Update.FULL
            DisplayMode.CONTENT, DisplayMode.RESULT -> Update.CONTENT
            DisplayMode.EDIT, DisplayMode.k -> Update.EDIT
            else -> Update.m
        }
    )

    fun postUpdate(mode: DisplayMode) = applyUpdate(mode)

    /**
     * This DisplayMode overload only records a pending update. The ColorRole2 overload further
     * down inserts a node into the root instead.
     */
    fun applyExponent(mode: DisplayMode) = applyUpdate(mode)

    fun applyInput(mode: DisplayMode) = applyUpdate(mode)

    /**
     * An Update given directly is recorded as it is, with no mapping.
     */
    fun applyInput(update: Update) = setPendingAction(update)

    fun dispatchAction(update: Update) = setPendingAction(update)

    /**
     * Refreshing the cursor means autoCollapse: moving a placeholder's caret from status 1 to its
     * start.
     */
    fun refreshCursor() = autoCollapse()

    fun refreshDisplay() = updateDisplay()

    fun recompute() = updateDisplay()

    fun refreshResult() = updateDisplay()

    fun reevaluateAll() = forceReevaluate()

    fun flushAll() = forceReevaluate()

    fun commitActive() = finalizeEdit()

    fun retreat() = detachHandle()

    fun resetCache() {
        // Clearing the cache is part of every completed press and of onReset.
        cache = null
    }

    fun updateFlag(flag: Boolean) = cursor!!.setFlagged(flag)

    fun setFlag(flag: Boolean) = cursor!!.setFlagged(flag)

    /**
     * A null kind leaves the cursor's kind as it is, but onUpdate still runs. bindTrack calls
     * setKind(null) for exactly that refresh of the items.
     */
    fun setKind(kind: EntryKind?) {
        if (kind != null) cursor!!.setKind(kind)
        onUpdate()
    }

    fun getPendingEntry(): GameNode? = findPendingPage()

    fun applySession() = syncSession(getSession2())

    /**
     * Tidies the tree from the caret upwards with reduceNode. press does this before inserting an
     * operator at a terminal node that isBeforeEnd rejects.
     */
    fun normalizeTail() = reduceNode(currentNode)

    fun evaluateNode(node: GameNode): GameNode? = evaluate(node)

    fun validateNode(node: GameNode) {
        // An invalid node does not throw; it only sets the SYNTAX error code.
        if (!node.isValid()) setErrorCode(ErrorCode.SYNTAX)
    }

    /**
     * Both insert with no direction, angle or ordering, so insertExpression's own handling of null
     * applies.
     */
    fun insertPage(page: GameNode, replace: Boolean, wrap: Boolean) = insertExpression(page, null, null, null, replace, wrap)

    fun insertNumber(number: GameNode, replace: Boolean, wrap: Boolean) = insertExpression(number, null, null, null, replace, wrap)

    fun insertText(text: String) {
        // A name that loadPageByName cannot resolve is ignored, and nothing is inserted.
        val page = loadPageByName(text) ?: return
        insertPage(page, false, false)
    }

    fun insertKeyText(key: Operator, text: String?) {
        // The given text wins over the key's symbol. When both are null, nothing is inserted.
        insertText(text ?: key.getSymbol() ?: return)
    }

    fun insertChar(text: String?) {
        // Each character goes through inputChar on its own, so each one passes the
        // tryInsertOperator gate and handleNegation separately.
        if (text != null) for (c in text) inputChar(c)
    }

    // A binary operator with nothing to take as its first operand comes with empty places.
    private fun insertWithoutOperand() {
        // pressOperator uses this for SECONDARY_OPERATOR when there is no selection. The node gets
        // one Placeholder2 per argument of that operator and is appended beside the caret through
        // appendNode, which may split the current number.
        val node = OpNode()
        node.setMode(Constants.SECONDARY_OPERATOR)
        for (i in 0 until Constants.SECONDARY_OPERATOR.arity()) node.insertChild2(i, Placeholder2())
        appendNode(node)
        // appendNode leaves the caret at the node's left end; it is moved here into the first
        // argument instead.
        val first = node.getChild2(0)
        setSession(first)
        first.stepLeftmost()
    }

    fun tryCollapseLast(grid: CellGrid, node: GameNode): Boolean = tryInsertOperator(grid, node)

    fun removeNodeChild(node: GameNode) = reduceFromNode(node)

    fun getActiveTarget(): GameNode? = currentNode

    fun handleInputFor(target: GameNode?, mode: State) {
        // The input is handled first, and the target is refreshed afterwards without flag. A null
        // target skips the refresh.
        handleInput(mode)
        target?.refresh(false)
    }

    // The command keys (dispatchAction) reach the editor's memory, history and view through these.
    fun clearFinish() = clearAll()

    fun refreshListener() = refreshAll()

    fun redo() = recallResult()

    fun reloadPending() = recallResult()

    open fun retryPending() = recallPrevious()

    fun applyTimeOffset() = showPanel()

    fun toggleState() = toggleFlagged()

    open fun restart() = resetAll()

    fun dispatchOperator(op: Operator) = press(op)

    /**
     * Sends the update most recently recorded through applyUpdate or setPendingAction.
     */
    fun processPendingAction() = notifyUpdate(getPendingAction())

    // In the store and recall modes a digit key picks the memory slot.
    fun appendNumber(slot: Int) = recallSlot(slot)

    fun clearFlag() = resetState()

    override fun handleKeyWithText(key: Constants, text: String?) = dispatchKeyText(key, text)

    /**
     * A pushed result always replaces and never wraps. Its direction, angle mode and ordering are
     * passed on.
     */
    override fun pushResult(result: GameNode, dimension: Direction?, mode: AngleMode?, ordering: Ordering?, allowUi: Boolean, deferNotify: Boolean) =
        insertExpression(result, dimension, mode, ordering, true, false)

    override fun getActiveSlot(): MemorySlot? = cursor!!.buffer

    override fun startUp() = updateDisplay()

    // Hooks of the editors built on this one (CalcController).
    open fun updateState() = refreshFlags()

    /**
     * A new ValueResolver over the current session is built on each read. getSession2 must not
     * return null.
     */
    open val currentExpression: Expression?
        get() = ValueResolver(getSession2()!!)

    /**
     * Only the sign counts: positive steps go forward, and zero or negative steps go back.
     */
    open fun navigate(steps: Int) = navigate(steps > 0)

    open fun applyInput() {
        layout?.refreshView()
    }

    open fun updateLayout() {
        layout?.refreshView()
    }

    open fun isEnabled(): Boolean = true

    fun setOperatorEnabled(op: Operator, enabled: Boolean) = setFlagValue(op, enabled)

    open fun onStop() = saveState(true)

    override fun onSettingsChanged() {
        (cursor as Calculator).store.reevaluate(true)
        updateDisplay()
    }

    fun autoCollapse() {
        // When auto-step is enabled, a placeholder whose caret is at status 1 has its caret moved
        // to its start. refreshCursor, refreshState, advance, moveNext, stepForward, stepBack and
        // navigate all end with this.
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
        // Under lock: if the session's exactness differs from the settings', the session takes the
        // settings' value and a reload is forced. A reload clears the history node beforehand;
        // after super.refreshState, it re-evaluates the whole tree and redisplays. The view
        // refresh and autoCollapse run either way.
        synchronized(lock) {
            if (this.session!!.isExact() != this.settings!!.isExact()) {
                this.session!!.setExact(this.settings!!.isExact())
                reload = true
            }

            if (reload) {
                this.onBeforeLoad()
            }

            super.refreshState(reload, update, scroll, animate)
            if (reload) {
                val messageId = cursor!! as StackState
                messageId.store.reevaluate(true)
                updateDisplay()
            }

            this.notifyChanged()
            this.autoCollapse()
        }

    }

    override fun runLocked(skipUpdate: Boolean, animate: Boolean) {
        // After the base work, an open root is redisplayed unless skipUpdate is set.
        super.runLocked(skipUpdate, animate)
        if (!skipUpdate) {
            if (this.getRenderer().root!!.getOpen()) {
                updateDisplay()
            }
        }

    }

    // (from CalcEditor.2.kt)
    override fun getCurrentPage(): Node? = (cursor as Calculator).store.root!!.firstChild
    /**
     * The session is the store's root node itself, and getCurrentPage is that root's first child.
     */
    override fun getSession(): Node? = (cursor as Calculator).store.root
    override fun getNextPage(): Node? {
            // The marked range, evaluated or simplified by getLastPage, comes first. Failing that,
            // an inverted store yields the root's first child. Otherwise a PARENTHESES node at the
            // caret, or directly around a constant at the caret, yields its first child; a
            // constant outside brackets yields its own first child, and any other node yields
            // null.
            val last = getLastPage()
            if (last != null) return last
            val store = (cursor as Calculator).store
            return if (store.inverted) {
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

    override fun getRenderer(): ExprHolder = (cursor as Calculator).store

    override fun onResult(event: Callback) {
        // On FINISHED or UPDATED, under lock, three things happen in order. The history's first
        // child state is copied into the root, the session is restored from the history's session,
        // and onUpdate rebuilds the items. With the store inverted, isDirty is cleared when the
        // cursor is not holding, and rewindLastStep runs when it is holding with no pending node.
        // Every callback ends with a CONTENT update when a layout is attached.
        if (event == Callback.FINISHED || event == Callback.UPDATED) {
            synchronized(lock) {
                History.clear()
                val holder = (cursor as Calculator).store
                val arithmetic = Arithmetic2.instance
                history.getChildren().firstOrNull()?.let { holder.root!!.copyStateFrom(it) }
                val result = history.session!!
                getSession2()!!.restoreState(result)
                onUpdate()

                if (holder.inverted) {
                    if (!cursor!!.isHolding()) {
                        isDirty = false
                    } else if (cursor!!.pendingNode == null) {
                        rewindLastStep()
                    }
                }
            }
        }
        if (layout != null) {
            layout!!.update(Update.CONTENT)
        }
    }

    fun rewindLastStep() {
        // Records the operator and operand that evaluateSelected uses later. The last operand's
        // first child is simplified through a Formatter; the operator is the one before the last
        // operand, at index childCount − 2. With two operands, that means operand 1 and operator
        // 0. A root that is not composite, or has fewer than two children, or whose last operand
        // has no first child resets the input instead.
        val source = (cursor as Calculator).store.root!!
        // A root with no first child has nothing to record, and the input is left as it is.
        if (source.firstChild == null) return
        val childCount = source.childCount
        val arithmetic = Arithmetic2.instance

        if (!arithmetic.isCompositeNode(source)) {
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

        // isDirty is cleared only once a last operand has been found.
        isDirty = false
        val result = Formatter(
            getSession2()!!,
            getSource(),
            AngleMode.DEFAULT,
            track!!,
            DefaultFlags.DEFAULT,
            null
        ).simplifyExpression(lastOperand)
        cursor!!.setLastOperation(compound.getOperator(childCount - 2))
        cursor!!.setLastOperand(result)
    }

    open fun createState(): CalculationSnapshot {
        // Captures the current page with the session's angle unit and flags and the editor's
        // policy and track. getSession2 must not return null.
        val calcSession = getSession2()
        return CalculationSnapshot().apply {
            value = getCurrentPage()
            mode = calcSession!!.angleUnit
            unit = calcSession.flags
            rounding = policy
            notation = track
        }
    }

    fun evaluate(currentPage: Node): Node? {
        // Runs a separate, forced History over a fork of the session with currentPage as its
        // expression. Once execute returns, the value read is currentPage's first child. The
        // editor's own history is not used.
        val evaluation = History(null)
        evaluation.setInput(getSession2()!!.fork())
        evaluation.setForced(true)
        evaluation.setExpression(currentPage)
        evaluation.execute()
        return currentPage.firstChild
    }

    open fun forceReevaluate() {
        // Runs flushBatch with the history forced. The previous forced flag is restored in
        // finally, so an exception in the run does not leave the history forced.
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
        // The forked session and a copy of the root go into the history under lock. execute runs
        // after the lock has been released.
        val batch = history
        synchronized(lock) {
            onBeforeLoad()
            batch.setInput(getSession2()!!.fork())
            val currentPage = (cursor as Calculator).store.root!!
            batch.setExpression(currentPage.copyNode(true))
        }
        batch.execute()
    }

    open fun onUpdate() {
        // The cursor's mode follows the root's node type. Unless the cursor is locked, the root's
        // children are converted into its items with the current source, policy and track; a root
        // without children clears the items, and a CalcException becomes the error code.
        synchronized(lock) {
            (cursor as Calculator).setMode((cursor as Calculator).store.root!!.nodeType)
            if (!cursor!!.isLocked) {
                val page = (cursor as Calculator).store.root!!.children
                if (page != null) {
                    try {
                        (cursor as Calculator).convertItems(page, getSource(), policy!!, track!!)
                    } catch (error: CalcException) {
                        setErrorCode(error.payload)
                    }
                } else {
                    (cursor as Calculator).setItems(null, null, null)
                }
            }
        }
    }

    open fun insertExpression(
        expression: Node,
        directionArg: Direction?,
        angleArg: AngleMode?,
        orderingArg: Ordering?,
        replace: Boolean,
        wrap: Boolean
    ) {
        // Inserts a whole expression at the caret under lock, after the caret has been prepared
        // with PENDING and NUMBER. If replace is set and no result or pending page exists, a
        // constant typed onto a constant or onto a bracket overwrites it instead of being
        // appended. A CompoundExpression goes in through insertItems, and any other expression is
        // wrapped by wrapNode and appended. Each successful path ends with a view refresh,
        // updateDisplay and a CONTENT update.
        synchronized(lock) {
            try {
                onBeforeLoad()
                Logger.instance.debug("$expression")
                if (directionArg == null) getSource()
                if (angleArg == null) cursor!!.angleMode
                if (orderingArg == null) track

                // Read before processOperator and resolveOperator run, so it reflects the state
                // the key arrived in.
                val hasResult = hasPendingResult() || findPendingPage() != null
                processOperator(Operator.PENDING)
                resolveOperator(false, Operator.NUMBER)

                var current = currentNode
                if (replace) {
                    val arithmetic = Arithmetic2.instance
                    if (arithmetic.isConstantNode(expression)) {
                        if (arithmetic.isConstantNode(current) || arithmetic.isOperatorNode(current) && (current as OpNode).type == Operator.PARENTHESES) {
                            if (!hasResult) {
                                // A constant directly inside PARENTHESES is treated as that
                                // bracket, so the expression replaces the whole bracket rather
                                // than only its content.
                                if (arithmetic.isConstantNode(current!!)) {
                                    val parent = current.parent
                                    if (parent is OpNode && parent.type == Operator.PARENTHESES) {
                                        current = parent
                                    }
                                }
                                // a constant typed over a constant replaces its text
                                if (arithmetic.isConstantNode(current)) {
                                    // A constant over a constant keeps the node and rewrites its
                                    // buffer with the new text in REPLACE mode, with the caret at
                                    // its end.
                                    val target = current as Constant
                                    val text = (expression as Constant).buffer!!
                                    target.setState(NodeMode.REPLACE, TextBuilder(text), true)
                                    (current as Constant).stepRightmost()
                                } else {
                                    replaceNode(current, expression)
                                    setSession(expression)
                                    expression.stepRightmost()
                                }
                                notifyChanged()
                                updateDisplay()
                                notifyUpdate(Update.CONTENT)
                                return@synchronized
                            }
                        }
                    }
                }

                if (Arithmetic2.instance.isCompoundNode(expression)) {
                    insertItems(expression as CompoundExpression)
                } else {
                    // The last two arguments of wrapNode are false and the caller's wrap flag.
                    // insertSubexpression passes the store's inverted flag in third place instead.
                    val compressed = ExpressionNodeFactory.wrapNode(expression, current, false, wrap)
                    appendNode(compressed)
                    setSession(compressed)
                    compressed.stepRightmost()
                }

                notifyChanged()
                updateDisplay()
                notifyUpdate(Update.CONTENT)
            } catch (error: CalcException) {
                setErrorCode(error.payload)
            }
        }
    }

    fun insertSubexpression(expression: Node, selectFirst: Boolean) {
        // Works like insertExpression without the replace shortcut, and its wrapNode call gets the
        // store's inverted flag. With selectFirst, an operator node that has children gets the
        // caret at the start of its first child rather than at its own end.
        synchronized(lock) {
            try {
                onBeforeLoad()
                Logger.instance.debug("$expression")
                processOperator(Operator.PENDING)
                resolveOperator(false, Operator.NUMBER)

                val arithmetic = Arithmetic2.instance
                if (arithmetic.isCompoundNode(expression)) {
                    insertItems(expression as CompoundExpression)
                } else {
                    val current = currentNode
                    val compressed = ExpressionNodeFactory.wrapNode(expression, current, (cursor as Calculator).store.inverted, false)
                    appendNode(compressed)
                    setSession(compressed)

                    if (selectFirst) {
                        if (arithmetic.isOperatorNode(compressed) && compressed.childCount > 0) {
                            val first = compressed.getChild(0)
                            setSession(first)
                            first.stepLeftmost()
                        } else {
                            compressed.stepRightmost()
                        }
                    } else {
                        compressed.stepRightmost()
                    }
                }

                notifyChanged()
                updateDisplay()
                notifyUpdate(Update.CONTENT)
            } catch (error: CalcException) {
                setErrorCode(error.payload)
            }
        }
    }

    override fun setSessionActive(expression: Node, moveCaret: Boolean) {
        (cursor as Calculator).store.root = expression
        if (moveCaret) {
            setSession(expression)
            expression.stepRightmost()
        }
        notifyChanged()
        notifyUpdate(Update.CONTENT)
    }

    fun editSelection(action: Action) {
        // Edits the grid that nextLiteralSibling finds from the START mark. The insert actions add
        // a row or column before the START cell or after the END cell. The delete actions remove
        // every column or row spanned from START to END. The marks are cleared first, and any
        // action not listed leaves the grid as it is.
        val holder = (cursor as Calculator).store
        val source = holder.root ?: return
        val first = source.getResultFor(Side.START) ?: return
        val second = source.getResultFor(Side.END) ?: return

        onPageChanged()
        val arithmetic = Arithmetic2.instance
        val list = arithmetic.nextLiteralSibling(first.node) ?: return
        var target: Node? = null
        var moveState = false

        if (action == Action.INSERT_ROW_ABOVE || action == Action.INSERT_COLUMN_LEFT) {
            val begin = arithmetic.findAncestor(list, first.node) ?: return
            if (action == Action.INSERT_ROW_ABOVE) {
                val row = list.rowOf(begin)
                list.insertRow(row)
                target = list.getCell(row, 0)
            } else {
                val col = list.columnOf(begin)
                list.insertColumn(col)
                target = list.getCell(0, col)
            }
            // moveState selects the target cell's zero outcome, which is used for new or shifted
            // cells. Otherwise the one outcome is used.
            moveState = true
        } else if (action == Action.INSERT_ROW_BELOW || action == Action.INSERT_COLUMN_RIGHT) {
            val begin = arithmetic.findAncestor(list, second.node) ?: return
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
            val begin = arithmetic.findAncestor(list, first.node) ?: return
            val end = arithmetic.findAncestor(list, second.node) ?: return
            val startCol = list.columnOf(begin)
            val endCol = list.columnOf(end)
            // removeColumn(startCol) runs once for each selected column, because the columns to
            // its right shift left after every removal. Example: selecting columns 1 to 3 removes
            // column 1 three times.
            for (c in startCol..endCol) list.removeColumn(startCol)
            val columns = list.getColumnCount(false)
            if (columns > 0) {
                // When the removed columns were the last ones, the caret goes to the bottom row of
                // the new last column, using its one outcome. Example: a grid of 4 columns with
                // columns 2 and 3 removed leaves 2 columns, so the target is the cell at row count
                // − 1, column 1.
                if (startCol >= columns) {
                    target = list.getCell(list.getRowCount() - 1, startCol - 1)
                } else {
                    target = list.getCell(0, startCol)
                    moveState = true
                }
            } else {
                // An empty grid is replaced by a placeholder through insertEmptyNode, which places
                // the caret itself. target stays null, so no outcome is applied.
                insertEmptyNode(list)
                moveState = true
            }
        } else if (action == Action.DELETE_ROWS) {
            val begin = arithmetic.findAncestor(list, first.node) ?: return
            val end = arithmetic.findAncestor(list, second.node) ?: return
            val startRow = list.rowOf(begin)
            val endRow = list.rowOf(end)
            // Rows are removed the same way as columns. When the removed rows were the last ones,
            // the caret goes to the last cell of the new last row.
            for (r in startRow..endRow) list.removeRow(startRow)
            val rows = list.getRowCount()
            if (rows > 0) {
                if (startRow >= rows) {
                    target = list.getCell(startRow - 1, list.getColumnCount(false) - 1)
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
            // The chosen outcome must not be null.
            val pos = if (moveState) target.getZeroOutcome() else target.getOneOutcome()
            holder.applyTo(pos!!)
        }

        updateDisplay()
        notifyUpdate(Update.CONTENT)
    }

    fun isAtDenominatorStart(): Boolean {
        // True only at status 0 of a Compound operand preceded by DIVIDE. Example: in a ÷ b, a
        // caret before b gives true, and a caret anywhere in a gives false.
        val cur = currentNode!!
        val parent = cur.parent
        if (parent is Compound) {
            val compound = parent
            val index = compound.indexOfChild(cur)
            if (index > 0 && compound.getOperator(index - 1) == Operator.DIVIDE && cur.status == 0) {
                return true
            }
        }
        return false
    }

    fun isInsideFunction(): Boolean {
        // Recognises one argument slot per operator type: child 0 of SUMMATION, DERIVATIVE,
        // NTH_DERIVATIVE and PRODUCT, child 3 of INTEGRAL, and child 1 of LIMIT. Any other parent
        // or position gives false. processOperator empties these slots, and isOperatorAllowed
        // restricts which keys work in them.
        val cur = currentNode ?: return false
        val parent = cur.parent ?: return false
        if (!Arithmetic2.instance.isOperatorNode(parent)) return false
        val opNode = parent as OpNode
        val type = opNode.type

        if (type == Operator.SUMMATION) {
            return opNode.indexOfChild(cur) == 0
        } else if (type == Operator.INTEGRAL) {
            return opNode.indexOfChild(cur) == 3
        } else if (type == Operator.DERIVATIVE || type == Operator.NTH_DERIVATIVE) {
            return opNode.indexOfChild(cur) == 0
        } else if (type == Operator.PRODUCT) {
            return opNode.indexOfChild(cur) == 0
        } else if (type == Operator.LIMIT) {
            return opNode.indexOfChild(cur) == 1
        }
        return false
    }

    private fun isWrappedInBrackets(): Boolean {
        // True when the caret is on a PARENTHESES node, or on a constant or Placeholder2 directly
        // inside one.
        val cur = currentNode ?: return false
        if (cur is OpNode && cur.type == Operator.PARENTHESES) return true
        val parent = cur.parent
        if ((cur is Constant || cur is Placeholder2) && parent != null) {
            if (parent is OpNode && parent.type == Operator.PARENTHESES) return true
        }
        return false
    }

    fun isSingleFractionOperand(): Boolean {
        // True only when the current node is an INTEGRAL operator node with status 1.
        // processOperator uses it for the TEMPLATE key.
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
        // With settings enabled, flushBatch always runs. With them disabled, it runs only while
        // the store is inverted. The view is refreshed in both cases.
        if (!AppContainer.settings.isEnabled()) {
            if ((cursor as Calculator).store.inverted) {
                flushBatch()
            }
        } else {
            flushBatch()
        }
        notifyChanged()
    }

    fun tryInsertOperator(operator: Operator, convert: Boolean = false): Boolean {
        // Most key actions pass through this gate. While a pending page exists, its marks are
        // cleared and false tells the caller to stop. Otherwise a pending result is converted
        // first when convert is set. The operator itself is never examined.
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
        // Splits the current node when a key is typed in its middle, and returns whether it did
        // so. In brackets on a constant or placeholder, insertOperator handles the key and the
        // caret is read again. A constant whose caret is strictly between 0 and its maximum is
        // then split by wrapWithOperator. With detach, the handle moves back after each step.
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
        // Decides whether a key may act at the caret. In brackets, keys other than EQUALS, STORE
        // and SEPARATOR work in the first child or at a group end; elsewhere in brackets only keys
        // that isAllowedInGroup accepts work. In a function slot, only CURSOR_LEFT, CURSOR_RIGHT,
        // DELETE and variables outside the listed constants are allowed. A suffix operator needs
        // an inverted store, an isBeforeEnd position, or a node that is not a placeholder.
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
                return if ((cursor as Calculator).store.inverted) {
                    true
                } else if (isBeforeEnd()) {
                    true
                } else {
                    !currentNode!!.isPlaceholder()
                }
            }
            return true
        }
    }

    // (from CalcEditor.3.kt)
    /**
     * Operations that edit expressions
     */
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
                // Example: in 12 ÷ 3 with the caret after the 2, the status equals the maximum and
                // the result is true. One digit earlier, it is false.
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

        // processOperator runs with flag false, so a result in an inverted store is taken over
        // without being simplified.
        processOperator(false, Operator.NEGATE)

        val node = currentNode
        if (ExpressionHelper.isPlaceholderNode(node)) {

            // replaceWithNumber, reached here through convertToNumber, makes the new number the
            // caret node, which is why currentNode is read again.
            convertToNumber(currentNode!!)

            // The current node has been replaced by a number:
            (currentNode as EditableNumber).stepRightmost()

            return true

        } else if (ExpressionHelper.isNumberNode(node)) {
            val buffer = node as EditableNumber

            // A number in a different mode from currentMode is not edited. Control falls through,
            // and a new number is appended beside it.
            if (!buffer.isDifferentMode(currentMode())) {

                // The number is kept, and false is returned, whether or not its sign was moved.
                if (ExpressionHelper.isNumberNode(node) && buffer.isWonByFirst()) {
                    val holder = buffer.buffer!!

                    if (holder.digits.isNotEmpty() && holder.digits[0] == '-') {

                        // Place minus operator
                        wrapWithOperator(Operator.MINUS)
                        val value2 = currentNode!!

                        val index = value2.parent!!.indexOfChild(value2)
                        val number2 = value2.parent!!.getChild(index + 1) as EditableNumber
                        number2.buffer!!.digits.delete(0, 1) // delete sign
                    }
                }
                return false
            }
        }

        // Creates a new independent expression:
        val newNumber = EditableNumber(currentMode())
        // appendNode multiplies or combines the new number with the current node according to the
        // caret's side.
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
        // Only the first piece that has a LEFT mark is cleared, and the root's marks are then left
        // alone. Pieces without a LEFT mark are skipped.
        val all = (cursor!! as StackState).getPieces()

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
                layout?.update(Update.m)

                return
            }
        }

        val root = (cursor as StackState).store.root!!
        val zOut = root.getResultFor(Side.LEFT)
        if (zOut == null) {
            return
        }

        zOut.node.removeMark(Side.LEFT)

        val oOut = root.getResultFor(Side.RIGHT)!!

        oOut.node.removeMark(Side.RIGHT)

        // With the store not inverted, the caret goes to where the RIGHT mark was.
        if (!(cursor as StackState).store.inverted) {
            (cursor as StackState).store.applyTo(oOut)
        }

        // MARKS maps to Update.m in applyUpdate. The piece branch sends that update to the layout
        // at once, while the root branch only records it.
        applyUpdate(DisplayMode.MARKS)

    }

    override fun getEntries(): List<ColorRole2>? {
            // Lists the options for the current selection, or returns null when the root lacks a
            // LEFT or RIGHT mark. A collapsed root gets only INSERT_COLLAPSED. Any other root gets
            // EVALUATE, the three insert options, EVALUATE_AND_COLLAPSE and CONVERT. COMMIT is
            // added when the root is not a placeholder and isZeroWinFor or isOneWinFor rejects the
            // marks. The exponent pair appears without a literal sibling after the LEFT mark, and
            // the six edit options appear with one.
            val root = (cursor!! as StackState).store.root ?: return null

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
    open fun commit() {
        // A pending page takes priority over the root, and both of its outcomes must exist or
        // nothing changes. Marks set on a page are redrawn through the layout at once; marks set
        // on the root only record a MARKS update.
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
            layout?.update(Update.m)

        } else if (hasPendingResult()) {

            val root = (cursor!! as StackState).store.root ?: return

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
        // Example: in □ − □, with the caret in the first placeholder and the second one empty, the
        // result is true. With anything in the second operand, it is false.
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
        // isOperatorAllowed accepts suffix operators at these positions, and press skips
        // normalizeTail there.
        val currentNode = currentNode ?: return false

        return currentNode.parent == null ||
                ExpressionHelper.isFractionNode(currentNode.parent) ||
                ExpressionHelper.isCompositeNode(currentNode.parent) && (currentNode.parent!!.parent == null || ExpressionHelper.isFractionNode(currentNode.parent!!.parent))
    }

    /**
     * Whether the current node is a fraction operator node with status 0.
     */
    private fun isAtGroupStart(): Boolean {
        // advance and moveNext use this to step the root again when the caret lands at a
        // fraction's start.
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
        // pressFunction calls this for the FRACTION key. Example: a lone − in the chain 3 × −
        // becomes 3 × □ − □, with the caret at status 0 of the last placeholder.
        val node = currentNode

        if (ExpressionHelper.isNumberNode(node)) {

            val number = node as EditableNumber

            val value = number.buffer!!.digits.toString()

            if (value.length == 1 && value[0] == '-') {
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
        // If there is no saved page, an error is shown and nothing changes.
        val page = readSavedPage()
        // INSERT_COLLAPSED and INSERT convert a pending result inside tryInsertOperator. The two
        // consume options instead move the caret to the START or END mark, and after
        // CONSUME_CURRENT a fraction page also gets the last node's one outcome applied.
        val flag = (option == ColorRole2.INSERT_COLLAPSED || option == ColorRole2.INSERT)
        if (page == null) {
            layout?.showError(StringDecoder.decode(""), true)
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
        // The inverted flag is cleared before the page is inserted.
        if ((cursor!! as StackState).store.inverted) {
            (cursor as StackState).store.inverted = false
        }
        insertPage(page, false, false)
    }

    /** Whether the current number or placeholder is the first child of its operator node. */
    fun isDirectlyInGroup(): Boolean {
        // A number or placeholder must have an OpNode parent here, because the parent is cast
        // without a check. Any other node gives false.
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
        Logger.instance.log("" + option + "" + getRenderer().root)

        // The two exponent options go to applyExponent(ColorRole2), which inserts a new item. The
        // six edit options are passed on to editSelection as its action. Any other option returns
        // false.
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
        // The root's range is returned as it is, while a pending page's range is simplified.
        // getLastPage differs only in evaluating the root's range.
        if (hasPendingResult()) {
            val root = (cursor!! as StackState).store.root!!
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
        // Runs only while the store is inverted and no node is current. markUpward and
        // stepRightmost then give the root the caret at its end, and a CONTENT update is recorded.
        synchronized(lock) {

            if (!(cursor!! as StackState).store.inverted || currentNode != null) {
                return
            }

            val winningNode = (cursor as StackState).store.root

            (cursor as StackState).store.inverted = false

            winningNode!!.markUpward()

            winningNode.stepRightmost()
            applyUpdate(DisplayMode.CONTENT)

            notifyChanged()
        }
    }

    /** Formats the preview value and passes it to the layout. */
    fun displayCurrentValue() {

        // The text is shown through showError with false. Nothing is shown when buildPreview
        // yields null.
        val selection = buildPreview()

        if (selection != null) {
            store!!.setVerbose(true)
            val strRes = store!!.formatTrimmed(selection)
            layout?.showError(strRes, false)
        }
    }

    /**
     * Whether the store's root has a left result.
     */
    fun hasPendingResult(): Boolean {
        // Only the root's LEFT mark is checked; marks on stacked pieces are not consulted.
        val byPieces = (cursor!! as StackState).store.root!!.getResultFor(Side.LEFT) != null
        return byPieces
    }

    /**
     * Returns the fraction operator node at the cursor: the current node itself, or the
     * parent of the current number or placeholder.
     */
    fun findFraction(): OpNode? {
        // processEdit calls this whenever the caret is in brackets and requires a non-null result.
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
        // Both marks must exist. For a fraction root, the index is the common-ancestor distance of
        // the LEFT mark, or that of the RIGHT mark plus one. For any other root it is 0 or 1, so
        // insertNodeAt wraps the root and puts a placeholder before or after it. Example:
        // EXPONENT_RIGHT on a plain root a gives [a, □].
        val root = (cursor!! as StackState).store.root ?: return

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
    private fun isAtOpNodeStart(): Boolean {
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
        // liftStack and pressOperator use this to decide which neighbouring node may become an
        // argument.
        if (node is PlaceholderNode) {
            return true
        }

        if (node !is EditableNumber) {
            return false
        }

        val numberHolder = node

        return (!numberHolder.locked &&
                !numberHolder.isSpecialValue &&
                (!numberHolder.hasDecimalSeparator() || !fraction))
    }

    /**
     * Evaluates the marked range of the root if a result is pending, otherwise
     * simplifies the marked range of the pending page.
     */
    override fun getLastPage(): GameNode? {

        if (hasPendingResult()) {
            val topState = (cursor!! as StackState).store.root!!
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

    override fun computeMode(): AngleMode? {
        return policy
    }

    /** Inserts the children of [items] next to the last node and focuses the last inserted one. */
    fun insertItems(items: CompoundExpression) {

        // findLastNode gives the top-level item that holds the caret. An item with no parent is
        // wrapped in a new CompoundExpression at index 0. A placeholder item is removed, so the
        // new items take its place. Any other item gets them after it, unless it isWonByFirst, in
        // which case they go before it. Example: items x and y after item a at index 0 give a, x,
        // y, with the caret at the end of y.
        val node = findLastNode()!!

        val wasWinLeft = node.isWonByFirst()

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

        for (item in items.getChildList()) {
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

    // (from CalcEditor.4.kt)
    /**
     * Formula editing operations plus cursor and display synchronization.
     */
    private fun applyDecimalPoint() {
        // The gate is passed with convert false, so a pending result stays and its START mark is
        // used. If the mark is on a number, the caret is put into that number before the decimal
        // point is handled.
        if (tryInsertOperator(Operator.DECIMAL_POINT, false)) {
            if (hasPendingResult()) {
                val root = (getCursor()!! as CalcCursor).store.root!!
                val edge = root.getResultFor(Side.START)!!
                if (ExpressionHelper.isNumberNode(edge.node)) {
                    val number = edge.node as EditableNumber
                    val text = number.buffer!!.digits.toString()
                    // Keep the caret where it is if it already sits past the decimal point, else put it right behind it
                    val position = if (text.contains('.')) {
                        // A position below 1000 and past the '.' is kept; any other position moves
                        // to just after the '.', and text without a '.' gives position 0. Example:
                        // for "3.14" with the '.' at index 1, mark 3 stays at 3, and mark 0
                        // becomes 2.
                        if (edge.position < 1000 && edge.position > text.indexOf('.')) edge.position
                        else text.indexOf('.') + 1
                    } else 0
                    onPageChanged()
                    setSession(number)
                    number.setStatus(position)
                }
            }
            if (ExpressionHelper.isNumberNode(currentNode)) {
                // pendingOp is true when handleNegation created or converted a number, and then
                // the update asked for is FULL rather than EDIT.
                val pendingOp = handleNegation()
                val number = currentNode as EditableNumber
                if (number.insertDecimalPoint()) {
                    updateDisplay()
                    applyExponent(if (pendingOp) DisplayMode.FULL else DisplayMode.EDIT)
                }
            }
        }
    }

    @Override
    override fun hasItemAt(i: Int): Boolean {
        // Under the shared lock, every character of the name AppContext gives for code i is
        // offered to the current number. insertChar is called for each character before m is
        // consulted, so one refused character does not stop the rest. The result is true when any
        // insert succeeded.
        synchronized(BaseController.getLockObject()) {
            onBeforeLoad()
            val pendingOp = handleNegation()
            val node = currentNode as EditableNumber
            val c = AppContext.nameForCode(i)
            val modified = c != null && c.fold(false) { m, ch -> node.insertChar(ch) || m }
            if (modified) {
                updateDisplay()
                applyInput(if (pendingOp) DisplayMode.FULL else DisplayMode.EDIT)
            }
            return modified
        }
    }

    open fun inputChar(c: Char): Boolean {
        // Each of these digit-entry methods follows the same order: the gate, then handleNegation
        // to make sure a number holds the caret, then the insert, then a redraw only when
        // something changed.
        val handled = tryInsertOperator(Operator.CHARACTER)
        if (!handled) return false
        val pendingOp = handleNegation()
        val node = currentNode as EditableNumber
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
        val node = currentNode as EditableNumber
        var modified = false
        for (i in 0 until count) {
            // Using or rather than || inserts every zero even after one has succeeded. A count of
            // 0 leaves the number alone and returns false.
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
        val node = currentNode as EditableNumber
        val modified = node.insertExponent()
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
        val node = currentNode as EditableNumber
        if (node.toggle()) {
            updateDisplay()
            applyExponent(if (pendingOp) DisplayMode.FULL else DisplayMode.EDIT)
        }
    }

    open fun advance() {
        // Moves the caret forward. consumeCurrent answers first: when the gate refuses the key or
        // the caret jumps to the START mark, nothing else happens. An inverted store is finalized
        // instead. At a denominator start the root advances once before applyDefaultHandle.
        // Landing on a fraction's start advances again, and if the caret is still at a fraction's
        // start it steps back.
        val root = (getCursor()!! as CalcCursor).store.root
        if (root == null || consumeCurrent()) return

        if ((getCursor() as CalcCursor).store.inverted) {
            finalizeEdit()
            return
        }

        if (isAtPowerEnd()) {
            root.advanceWith(getSource())
        }

        applyDefaultHandle()

        if (isAtGroupStart()) {
            root.advanceWith(getSource())
            if (isAtGroupStart()) {
                root.retreatWith(getSource())
            }
        }

        refreshCursor()
        notifyChanged()
        applyExponent(DisplayMode.CURSOR)
    }

    open fun moveNext() {
        // Mirrors advance with consumeTail, isAtPowerStart, detachHandle and retreatWith. A
        // terminal root with hasOverflow first gets a new item added through insertAtEnd.
        val root = (getCursor()!! as CalcCursor).store.root
        if (root == null || consumeTail()) return

        if ((getCursor() as CalcCursor).store.inverted) {
            finalizeEdit()
            return
        }

        if (root.isTerminal() && hasOverflow()) {
            insertAtEnd()
        }

        if (isAtPowerStart()) {
            root.retreatWith(getSource())
        }

        detachHandle()

        if (isAtGroupStart()) {
            root.retreatWith(getSource())
        }

        refreshCursor()
        notifyChanged()
        applyExponent(DisplayMode.CURSOR)
    }

    open fun stepForward() {
        // After the gate and the inverted check, the caret goes to the right end of the top-level
        // item that holds it.
        if (consumeTail()) return
        if ((getCursor()!! as CalcCursor).store.inverted) {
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
        // After the gate and the inverted check, the caret goes to the left end of the top-level
        // item that holds it.
        if (consumeCurrent()) return
        if ((getCursor()!! as CalcCursor).store.inverted) {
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
        // True means the caller must not move further: either the gate refused the key, or the
        // root had a START mark, the caret was put there, and an inverted store was finalized.
        // False means there was no root or no mark.
        val handled = tryInsertOperator(Operator.CURSOR_LEFT, false)
        if (!handled) return true
        val store = (getCursor()!! as CalcCursor).store
        val root = store.root ?: return false
        val actionEdge = root.getResultFor(Side.START) ?: return false
        onPageChanged()
        store.applyTo(actionEdge)
        if ((getCursor() as CalcCursor).store.inverted) {
            finalizeEdit()
        }
        return true
    }

    fun consumeTail(): Boolean {
        // Same as consumeCurrent, using the END mark.
        val handled = tryInsertOperator(Operator.CURSOR_RIGHT, false)
        if (!handled) return true
        val store = (getCursor()!! as CalcCursor).store
        val root = store.root ?: return false
        val actionEdge = root.getResultFor(Side.END) ?: return false
        onPageChanged()
        store.applyTo(actionEdge)
        if ((getCursor() as CalcCursor).store.inverted) {
            finalizeEdit()
        }
        return true
    }

    fun navigate(forward: Boolean) {
        // forward uses consumeCurrent and backward uses consumeTail. Only when neither took the
        // key, and the store is not inverted, does the layout move its view.
        val consumed = if (forward) consumeCurrent() else consumeTail()
        if (consumed) return
        if ((getCursor()!! as CalcCursor).store.inverted) {
            finalizeEdit()
            return
        }
        val layout = getLayout()
        if (layout == null) return
        if ((getCursor() as CalcCursor).store.root == null) return
        if (forward) layout.goForwardView() else layout.goBackView()
        refreshCursor()
        applyExponent(DisplayMode.CURSOR)
    }

    open fun processEdit() {
        // Handles the sign key at the caret. In brackets, the fraction's first child is made a
        // number if it was a placeholder, normalized, and turned back into a placeholder when
        // empty. Outside brackets, a value start is rearranged by reorderNode; otherwise the
        // current number is normalized and becomes a placeholder when empty.
        val handled = tryInsertOperator(Operator.NEGATE)
        if (!handled) return

        var pendingOp = true

        if (isWrappedInBrackets()) {
            val action = findFraction()!!
            val numerator = action.getChild2(0)
            var wasMarked = false
            if (numerator is PlaceholderNode) {
                wasMarked = numerator.getMarked()
                // Whether the placeholder held the caret is saved before wrapInGroup replaces it,
                // so the caret can be put at the new number's end.
                wrapInGroup(numerator)
            }
            val num = action.getChild2(0) as EditableNumber
            num.normalizeCursor()
            val buffer = num.buffer!!
            if (buffer.isEmptyNumber()) {
                val placeholder = PlaceholderNode()
                val inExp = num.getMarked()
                replaceNode(num, placeholder)
                // The caret follows the new placeholder only if the number held it.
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
                val node = currentNode as EditableNumber
                node.normalizeCursor()
                if (node.isEmpty) {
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
        // Adds or removes a minus in front of the current node by editing its composite parent.
        // Outside a composite, the node becomes □ − n, where n is a new number-type placeholder
        // that takes the caret. Inside one, the operator before the node decides what happens.
        // Example: a + b − c with the caret in c turns that MINUS, which is not the first
        // operator, into PLUS.
        val editNode = currentNode!!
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

        // With the caret on the leading placeholder, the work moves to the composite's child 1 at
        // status 0.
        if (ExpressionHelper.isPlaceholderNode(node)) {
            node = parent!!.getChild(1)
            setSession(node)
            node.setStatus(0)
            mode = 0
        }

        val composite = parent as Compound
        val index = composite.indexOfChild(node)

        // At index 0, □ and MINUS are put in front, so x becomes □ − x.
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
            // The first operator is MINUS, so the leading operand and that operator are removed
            // and the tree is reduced. Example: □ − b becomes b. A numeric composite left around
            // the caret is replaced by a new number-type placeholder.
            composite.removeOperand(0)
            composite.removeOperatorAt(0)
            reduceNode(node)
            val current = currentNode!!
            val currentParent = current.getParent()
            if (currentParent != null) {
                if (ExpressionHelper.isCompositeNodeNumeric(currentParent)) {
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

        // After any operator other than PLUS or MINUS, the node is replaced by a bracketed □ − n
        // group, with the caret in n.
        val placeholder = ExpressionHelper.emptyOperator(Operator.NUMBER)
        replaceNode(
            node,
            ExpressionHelper.groupNode(
                true, true,
                ExpressionHelper.buildOperatorNode(PlaceholderNode(), minus, placeholder)
            )
        )
        setSession(placeholder)
        placeholder.setStatus(mode)
    }

    open fun cancel() {
        // A busy layout is reset and nothing else happens. Otherwise the cursor's phase is reset
        // and the items are rebuilt.
        if (getLayout() != null) {
            val layout = getLayout()!!
            if (layout.isBusy()) {
                val layout2 = getLayout()!!
                layout2.reset()
                return
            }
        }
        val cursor = getCursor()!!
        cursor.resetPhase()
        onUpdate()
    }

    @Override
    open fun hasOverflow(): Boolean {
        // Under the shared lock, a list root that is not locked overflows when its row count
        // exceeds its limit. The limit is the child count for a compound root and 1 otherwise. For
        // a closed root with children, rows is the largest collectRows size among the children;
        // for any other root it is the root's own. Example: a closed compound with 2 children, the
        // widest having 3 rows, gives 3 > 2, which is true.
        synchronized(BaseController.getLockObject()) {
            val root = (getCursor()!! as CalcCursor).store.root!!
            if (ExpressionHelper.isList(root)) {
                if (root.locked) return false
                val limit = if (ExpressionHelper.isCompoundNode(root)) root.getChildCount() else 1
                val children = root.getChildren()
                val rows: Int
                if (!root.getOpen() && (children?.size ?: 0) != 0) {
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
        // Under the shared lock, a closed root that is not a number gets hasWinningChild and the
        // flag cleared, unless the store is inverted. A TRANSIENT or TRANSIENT_ALT kind is set
        // back to NORMAL. The store is then saved, the cache and items cleared, the status set to
        // IDLE, and the view refreshed in full.
        synchronized(BaseController.getLockObject()) {
            onBeforeLoad()
            val root = (getCursor()!! as CalcCursor).store.root
            val inverted = (getCursor() as CalcCursor).store.inverted
            if (!inverted && !ExpressionHelper.isNumberNode(root)) {
                if (!root!!.getOpen()) {
                    (getCursor() as CalcCursor).store.root!!.hasWinningChild()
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
            getCursor()!!.status = Alignment.IDLE
            refreshFlags()
            notifyChanged()
            updateDisplay()
            applyExponent(DisplayMode.FULL)
        }
    }

    fun insertNodeAt(index: Int) {
        // A root that is not a compound node is first put into a new CompositeNode at index 0, so
        // there is a list to insert into. A placeholder then goes in at index and takes the caret.
        // Example: root a with index 1 gives [a, □].
        val s = (getCursor()!! as CalcCursor).store
        var root: GameNode = s.root!!
        if (!ExpressionHelper.isCompoundNode(root)) {
            root.resetUpward()
            val group = CompositeNode()
            group.insertChild3(0, root)
            s.root = group
            root = group
        }
        val group = root as CompositeNode
        val placeholder = PlaceholderNode()
        group.insertChild3(index, placeholder)
        setSession(placeholder)
        placeholder.stepLeftmost()
    }

    fun isFirstNode(): Boolean {
        // True when the caret is at status 0 and every node on the way up is child 0 of its
        // parent, until a compound node or the root is reached. Example: the start of the first
        // item's numerator gives true, while any node that is a later child of its parent gives
        // false.
        var child: GameNode = currentNode!!
        if (child.getStatus() > 0) return false
        var parent: GameNode? = child.getParent()
        do {
            if (parent == null) return true
            if (ExpressionHelper.isCompoundNode(parent)) return true
            if (parent.indexOfChild(child) > 0) return false
            child = parent
            parent = parent.getParent()
        } while (true)
    }

    private fun loadSelection() {
        // The caret goes to the one outcome of the top-level item holding it; an item without one
        // is left as it is.
        val node = findLastNode()!!
        val store = getRenderer()
        val action = node.getOneOutcome() ?: return
        store.applyTo(action)
    }

    fun applyDefaultHandle() {
        // The root's handle tries to advance in the current source direction. When it cannot, the
        // caret goes to the root's left end.
        val root = (getCursor()!! as CalcCursor).store.root
        if (root != null && !root.advanceWith(getSource())) {
            root.stepLeftmost()
        }
    }

    fun detachHandle() {
        // The root's handle tries to retreat. When it cannot, the caret goes to the root's right
        // end.
        val root = (getCursor()!! as CalcCursor).store.root
        if (root != null && !(root.retreatWith(getSource()))) {
            root.stepRightmost()
        }
    }

    fun findLastNode(): GameNode? {
        // Climbs from the caret to the child of the first compound ancestor, which is the
        // top-level item. A session root that is not compound is returned as it is, and null is
        // returned when nothing is current.
        var current: GameNode? = currentNode ?: return null
        val session = getSession()
        if (!ExpressionHelper.isCompoundNode(session)) return session
        var lastSession: GameNode? = current
        while (!ExpressionHelper.isCompoundNode(current)) {
            val parent = current!!.getParent()
            lastSession = current
            current = parent
        }
        return lastSession
    }

    @Override
    override fun bindTrack(kind: EntryKind?, ordering: Ordering?) {
        // Sets the ordering and kind when given, re-evaluates the whole tree, and rebuilds the
        // items through setKind(null). A CalcException becomes the error code. The RESULT update
        // is recorded either way.
        try {
            if (ordering != null) getCursor()!!.setOrdering(ordering)
            if (kind != null) getCursor()!!.setKind(kind)
            (getCursor()!! as CalcCursor).store.reevaluate(true)
            setKind(null)
            updateDisplay()
        } catch (e: CalcException) {
            setErrorCode(e.payload)
        }
        applyInput(DisplayMode.RESULT)
    }

    private fun finishSession() {
        // Clears the cursor's flag, hides the layout's menu and asks for a full update.
        getCursor()!!.setFlagged(false)
        val layout = getLayout()
        if (layout != null) {
            layout.setMenuVisible(false)
        }
        applyInput(DisplayMode.FULL)
    }

    fun insertAtEnd() {
        // Computed before onPageChanged clears the marks. The new item goes after the caret's item
        // when that item is not isWonByFirst, is a placeholder, or a result or pending entry
        // existed; otherwise it goes before. Example: items [a, b] with b not won by first give
        // index 2, so [a, b, □].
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

    // (from CalcEditor.5.kt)
    // One part of the CalcEditor class: mode cycling, row insertion, stack lifting,
    // state application and node merging. The other members used here are declared
    // in the other parts of the class.
    open fun evaluateInput() {
        // A busy layout only refreshes its view. Otherwise the mode ordinal chooses the target: 0
        // goes to SECOND, 1 to THIRD, 2 to FIRST, and any other value throws.
        if (layout != null && layout!!.isBusy()) {
            layout!!.refreshView()
        } else {
            val current = getMode()!!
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
        // Clears the marks, then finds the nearest special ancestor of the caret and grows it by
        // one row, with the caret at the start of the new row's first cell. Without such an
        // ancestor, nothing changes. Example: a grid of 2 rows and 3 columns becomes 3 by 3, with
        // the caret at cell (2, 0).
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
        val rows = group.getRowCount()
        group.resize(rows + 1, columns)
        group.markDirty()
        val cell = group.getCell(rows, 0)
        cell.propagateResult()
        cell.stepLeftmost()

        applyInput(Update.EDIT)
    }

    override fun changeMode(from: State, to: State) {
        // Under the editor lock, mapTransition gives the key for the pair of states, and that key
        // goes through pressFunction. NONE returns at once and skips the EDIT update. A
        // CalcException still gets the EDIT update after setting the error code.
        synchronized(BaseEditor.lock) {
            try {
                onBeforeLoad()
                val op = mapTransition(from, to)
                if (op == Constants.NONE) {
                    return
                }
                pressFunction(op, null)
            } catch (e: CalcException) {
                setErrorCode(e.payload)
            }
            applyInput(Update.EDIT)
        }
    }


    fun liftStack() {
        // Builds a LIFTED OpNode with three children, left, right and an empty one, from the caret
        // and its neighbours across an ADJACENT operator. Where a neighbour cannot be taken, the
        // ADJACENT operator becomes SEPARATE. The caret goes to the end of the left argument when
        // that argument is empty or a new sign, and otherwise to the start of the right argument.
        val node = currentNode!!
        val atStart = node.status == 0

        val parent = node.parent
        var left: Node? = null
        var right: Node? = null
        var anchor: Node = node

        if (Arithmetic2.isCompositeNode(parent)) {
            val compound = parent as Compound
            val index = compound.indexOfChild(node)
            // At status 0 after ADJACENT, a replaceable previous operand is taken out as left,
            // together with its operator, and the current node becomes right if it too is
            // replaceable.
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
                // At the end before ADJACENT, the current node is left when it is replaceable, and
                // a replaceable next operand is taken out as right and becomes the anchor.
                val leftCandidate: Node?
                if (isReplaceable(node, true)) {
                    leftCandidate = node
                } else {
                    compound.setOperator(index, Constants.SEPARATE)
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
        // At the end of a replaceable node with no left found, the node itself becomes left.
        if (!atStart && left == null && isReplaceable(anchor, true)) {
            left = anchor
        }

        // A negative constant on the right hands its sign over to the left operand.
        var createdSign = false
        // At status 0 with no right found, a replaceable node becomes right. When it is a negative
        // constant, it flips its sign: a left that is not a constant is replaced by a new constant
        // holding only "-", and a left constant flips its own sign.
        if (atStart && right == null && isReplaceable(anchor, false) && left !== anchor) {
            if (anchor is Constant) {
                val buffer = anchor.buffer!!
                if (buffer.isNegative()) {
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

        // If neither operand is the anchor, the node is appended beside the caret. Otherwise it
        // replaces the anchor, which then returns as one of its children.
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
        // With a pending result, the marked range is extracted before applyConversion and fills
        // cell (0, 0) of a new 1 by 1 Group; without one, that cell is a placeholder.
        // addExtraCells runs before appendNode, and the caret goes to the start of child 0.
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

    open fun onStart() {
        // A trivial default piece is bound with COLLAPSED and any other piece with EXPANDED.
        // Without a piece, nothing happens.
        val node = (cursor!! as Calculator).getDefaultPiece()
        if (node != null) {
            bindTrack(if (Arithmetic2.isTrivial(node)) AngleMode.COLLAPSED else AngleMode.EXPANDED, null)
        }
    }

    open fun commitValue() {
        // A layout must be attached. A decimal value goes in as a number that may replace the
        // caret's constant, and the flag is cleared either way.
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

        // Only ordinals 242 to 245 pass: 242 gives LEFT, 243 RIGHT, 244 keeps DEFAULT, and 245
        // CENTER. Any other ordinal fails the precondition. dispatchAction sends these same four
        // ordinals here.
        when (state.ordinal) {
            242 -> direction = Direction.LEFT
            243 -> direction = Direction.RIGHT
            244 -> {}
            245 -> direction = Direction.CENTER
            else -> Preconditions.fail(StringDecoder.decode(""))
        }

        cursor!!.setDimension(direction)
        applySession()
        cursor!!.setFlagged(false)
        if (layout != null) {
            layout!!.reset()
        }

        refreshFlags()
        (cursor as Calculator).store.reevaluate(true)
        // After the full re-evaluation, a constant holding the caret has its caret moved to its
        // right end.
        updateDisplay()

        val node: Node? = currentNode

        if (node is Constant) {
            node.stepRightmost()
        }
    }

    open fun handleInput(input: State) {
        // Selecting a mode refreshes the root without flag and then redisplays; stopPlayback does
        // the same after cycleMode.
        super.selectMode(input)

        val root = (cursor!! as Calculator).store.root!!
        root.refresh(false)
        updateDisplay()
    }

    open fun stopPlayback() {
        super.cycleMode()

        val root = (cursor!! as Calculator).store.root!!
        root.refresh(false)
        updateDisplay()
    }

    open fun onCommit() {
        // An inverted store goes to onStart instead. Otherwise, after the gate has converted any
        // pending result, handleNegation makes sure a number holds the caret, and an exponent sign
        // is inserted into it. The node must be a Constant.
        if ((cursor!! as Calculator).store.inverted) {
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
        // A group's locked2 flag takes flag. For any other node nothing is set, and the
        // precondition requires flag to be true.
        if (Arithmetic2.isGroupNode(node)) {
            (node as GroupNode).locked2 = flag
            return
        }
        Preconditions.checkPlain(flag)
    }

    fun mergeNodes(first: Node, second: Node?, isOpFirst: Boolean): Node {
        // Pairs an unmatched group or single-argument operator, first, with the anchor findAnchor
        // found for it, second. It swaps their locked2, forced and enabled flags and moves chain
        // operands with adoptChildren and insertChild. Four shapes are handled: group with group
        // or nothing, group with operator, operator with group, and two operators when isOpFirst
        // is false. Any other shape fails. The caret is restored at the end, and detached when it
        // is at status 0 of first.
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

            // With isOpFirst, the operands before second move into first's chain through
            // adoptChildren. Otherwise the operands after second move through insertChild.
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

                // The new group's forced flag inherits the operator's enabled flag, and the
                // operator becomes enabled. The group then takes the operator's place, with the
                // group's content as the operator's first argument.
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

                // When the consumed group held the caret, the caret moves to the operator's end.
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
                // With isOpFirst false, the group is forced, the operator is disabled, and the
                // operands after the operator follow its first child. That child is returned.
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

                // Only a disabled operator can pair with a group. It becomes enabled, the group
                // loses forced, and the operands after each of them move into their first
                // children.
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

                // The enabled flag passes from the second operator to the first, and the second is
                // disabled.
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

    // (from CalcEditor.6.kt)
    fun adoptChildren(chain: Compound, node: Node, index: Int) {
        val leaf: Compound
        val child: Node
        var operator: Operator
        var operand: Node
        val childCount: Int = chain.childCount
        // Moves chain's first index operands, each with the operator after it, to the front of
        // node's compound. Nothing moves when index equals the child count, and index may not
        // exceed it. A non-group or locked2 node is wrapped in a new Compound. An unlocked group
        // lends its content, which is wrapped when it is not a compound. Example: chain [a, b, c]
        // with + and ×, index 2, and leaf [x] gives leaf a + b × x, while the chain keeps c.
        Preconditions.checkPlain(index <= childCount)
        if (index != childCount) {
            if (ExpressionHelper.isCompositeNode(node)) {
                leaf = node as Compound
            } else if (!ExpressionHelper.isGroupNode(node) || (node as GroupNode).locked2) {
                // The new Compound holds a placeholder while replaceNode puts it where node was,
                // and setOperand then puts node back in as its only operand.
                leaf = Compound()
                leaf.insertOperand(0, PlaceholderNode())
                replaceNode(node, leaf)
                leaf.setOperand(0, node)
            } else {
                child = (node as GroupNode).getChild()
                if (ExpressionHelper.isCompositeNode(child)) {
                    leaf = child as Compound
                } else {
                    leaf = Compound()
                    leaf.insertOperand(0, PlaceholderNode())
                    replaceNode(child, leaf)
                    leaf.setOperand(0, child)
                }
            }
            var i = 0
            while (i < index) {
                operator = chain.getOperator(0)
                operand = chain.getOperand(0)
                chain.removeOperatorAt(0)
                chain.removeOperand(0)
                leaf.insertOperator(i, operator)
                leaf.insertOperand(i, operand)
                i++
            }
        }
    }

    fun setNodeFlag(node: Node, flag: Boolean) {
        // A group's forced flag is set; any other node must be an OpNode, and its enabled flag is
        // set.
        if (ExpressionHelper.isGroupNode(node)) {
            (node as GroupNode).forced = flag
        } else {
            (node as OpNode).setEnabled(flag)
        }
    }

    fun splitChildren(chain: Compound, left: Int, right: Boolean): Compound {
        var c: Compound
        var operator: Operator
        var operand: Node
        val i: Int
        val limit: Int
        // Removes a run of operands, with the operators between them, from chain into a new
        // Compound and returns it. With right set, the run goes from index left to the end;
        // otherwise it is the first left operands. Example: [a, b, c, d] with +, − and ×, left 2
        // and right set, returns c × d, and a and b stay in chain.
        if (right) {
            limit = chain.childCount
            i = left
        } else {
            limit = left
            i = 0
        }
        c = Compound()
        for (step in i until limit) {
            operand = chain.getOperand(i)
            chain.removeOperand(i)
            c.addOperand(operand)
            if (step < limit - 1) {
                operator = chain.getOperator(i)
                c.addOperator(operator)
                chain.removeOperatorAt(i)
            }
        }
        return c
    }

    fun insertChild(chain: Compound, node: Node, index: Int) {
        val childCount: Int
        val child: Compound
        var operator: Operator
        // Moves every operand from index onwards, each with the operator before it, to the end of
        // node's compound; node is wrapped in a new Compound when it is not one. index must be
        // positive, and nothing moves when it is not below the child count. Example: chain a + b ×
        // c, index 1, node x gives x + b × c, and the chain keeps a.
        Preconditions.checkPlain(index > 0)
        childCount = chain.childCount
        if (index < childCount) {
            if (ExpressionHelper.isCompositeNode(node)) {
                child = node as Compound
            } else {
                child = Compound()
                child.insertOperand(0, PlaceholderNode())
                replaceNode(node, child)
                child.setOperand(0, node)
            }
            for (i in index until childCount) {
                operator = chain.getOperator(index - 1)
                val operand: Node = chain.getOperand(index)
                chain.removeOperatorAt(index - 1)
                chain.removeOperand(index)
                child.addOperator(operator)
                child.addOperand(operand)
            }
        }
    }

    // Walks up to the first group or single-argument operator that pairs with the given node,
    // stopping at an operator that takes more than one argument.
    private fun findAnchor(node: Node): Node? {
        Preconditions.checkPlain(ExpressionHelper.isGroupNode(node) || ExpressionHelper.isOperatorNode(node))
        // The node must be exactly one of locked, meaning an operator or a locked2 group, and
        // forced, meaning a forced group or an enabled operator. A group ancestor matches when it
        // is forced for a locked node, or locked2 for a forced one. A single-argument operator
        // matches when it is enabled for a locked node, and always for a forced one.
        val locked: Boolean = !ExpressionHelper.isGroupNode(node) || (node as GroupNode).locked2
        val forced: Boolean = if (ExpressionHelper.isGroupNode(node)) (node as GroupNode).forced else (node as OpNode).enabled
        Preconditions.checkPlain(locked != forced)
        var node2: Node? = node.parent
        while (node2 != null) {
            if (node2 is OpNode && !node2.isSingleArgument) {
                break
            }
            if (node2 is GroupNode) {
                if ((locked && node2.forced) || (forced && node2.locked2)) {
                    return node2
                }
            } else if (node2 is OpNode) {
                if (node2.isSingleArgument && ((locked && node2.enabled) || forced)) {
                    return node2
                }
            }
            node2 = node2.parent
        }
        return null
    }

    fun normalize(node: Node, flag: Boolean) {
        Preconditions.checkPlain(ExpressionHelper.isGroupNode(node) || ExpressionHelper.isOperatorNode(node))
        // Walks up from node's first child and tidies each level, stopping at an operator with
        // more than one argument or above the root. When flag is set, a half-paired group or a
        // disabled single-argument operator is paired with its anchor through mergeNodes. When
        // flag is clear, it is paired through rotate, even without an anchor. A group with neither
        // flag is replaced by its content. The caret is saved and set again around every
        // replacement.
        var current: Node? = node.getChild(0)
        do {
            if (ExpressionHelper.isCompositeNode(current)) {
                val unneededChild = current as Compound
                var childCount = unneededChild.childCount
                if (childCount > 1) {
                    val last = childCount - 1
                    // A trailing operator followed only by an empty placeholder is dropped.
                    if (unneededChild.getChild(last) is PlaceholderNode) {
                        // childCount − 2 is both the index of the operator before the placeholder
                        // and of the operand before it. Example: [3, □] with TRAILING gives 0, so
                        // the caret can move to the end of 3 when □ held it.
                        childCount -= 2
                        if (unneededChild.getOperator(childCount) == Operator.TRAILING) {
                            if (unneededChild.getChild(last).isMarked) {
                                val previous = unneededChild.getChild(childCount)
                                setSession(previous)
                                previous.stepRightmost()
                            }
                            unneededChild.removeOperand(last)
                            unneededChild.removeOperatorAt(childCount)
                        }
                    }
                }
                // A compound holding a single operand is replaced by that operand.
                if (unneededChild.childCount == 1) {
                    Preconditions.checkPlain(unneededChild.getOperatorCount() == 0)
                    val c = unneededChild.getChild(0)
                    val currentNode: Node?
                    val status: Int
                    if (c.isMarked) {
                        currentNode = this.currentNode!!
                        status = currentNode.status
                    } else {
                        status = -1
                        currentNode = null
                    }
                    unneededChild.removeOperand(0)
                    replaceNode(current, c)
                    if (currentNode != null) {
                        setSession(currentNode)
                        currentNode.setStatus(status)
                    }
                    current = c
                }
            }
            if (ExpressionHelper.isGroupNode(current)) {
                val groupNode = current as GroupNode
                if (groupNode.locked2 || groupNode.forced) {
                    // Only a group with exactly one of locked2 and forced is paired; a group with
                    // both flags is left as it is.
                    if (!groupNode.locked2 || !groupNode.forced) {
                        val anchor = findAnchor(groupNode)
                        if (anchor != null || !flag) {
                            current = if (flag) mergeNodes(
                                groupNode,
                                anchor, !groupNode.locked2
                            ) else rotate(groupNode, anchor, !groupNode.locked2)
                        }
                    }
                } else {
                    // A group that is neither locked nor forced is replaced by its content.
                    val content = groupNode.getChild()
                    current = content
                    var currentNode: Node? = null
                    var status = -1
                    if (content.isMarked) {
                        currentNode = this.currentNode!!
                        status = currentNode.status
                    }
                    groupNode.replaceChild(PlaceholderNode())
                    replaceNode(groupNode, content)
                    if (currentNode != null) {
                        setSession(currentNode)
                        currentNode.setStatus(status)
                    }
                    // The unwrapped content, when it is a chain inside another chain, is merged up
                    // without simplifying the parent.
                    if (content is Compound && content.parent != null && content.parent is Compound) {
                        mergeGroup(content, false)
                    }
                }
            } else if (ExpressionHelper.isOperatorNode(current)) {
                val opNode = current as OpNode
                if (opNode.isSingleArgument && !opNode.enabled) {
                    val anchor = findAnchor(opNode)
                    if (anchor != null || !flag) {
                        current = if (flag) mergeNodes(
                            opNode,
                            anchor,
                            false
                        ) else rotate(opNode, anchor, false)
                    }
                }
            }
            current = current!!.parent
        } while (current != null && (current !is OpNode || current.isSingleArgument))
    }

    fun rotate(node: Node, sibling: Node?, direction: Boolean): Node {
        // Pairs node with sibling, which may be null, by moving operands across the boundary and
        // exchanging flags. normalize uses it when flag is clear, so no matching anchor is needed.
        // The caret is set back on the same node and status at the end. The result is node, except
        // in the last case, where it is the sibling operator.
        var result: Node = node
        val node2: Node
        Preconditions.checkPlain(ExpressionHelper.isGroupNode(node) || ExpressionHelper.isOperatorNode(node))
        val z: Boolean = sibling == null || ExpressionHelper.isGroupNode(sibling) || ExpressionHelper.isOperatorNode(sibling)
        Preconditions.checkPlain(z)
        node2 = currentNode!!
        val status: Int = node2.status
        // Group with a group or none: flags are swapped when there is a sibling, and the operands
        // before node (direction true) or after it (false) move into node's content.
        if (ExpressionHelper.isGroupNode(node) && (sibling == null || ExpressionHelper.isGroupNode(sibling))) {
            if (sibling != null) {
                if (direction) {
                    setSignFlag(sibling, false)
                    setSignFlag(node, true)
                } else {
                    setNodeFlag(sibling, false)
                    setNodeFlag(node, true)
                }
            }
            val parent = node.parent
            if (parent is Compound) {
                val children: Compound = parent
                if (direction) {
                    adoptChildren(children, node.getChild(0), children.indexOfChild(node))
                } else {
                    insertChild(children, node.getChild(0), children.indexOfChild(node) + 1)
                }
            }
        } else if (!direction && ExpressionHelper.isOperatorNode(node)) {
            val op = node as OpNode
            op.parent?.takeIf { ExpressionHelper.isCompositeNode(it) }?.let {
                val compound = it as Compound
                insertChild(compound, op.getChild(0), compound.indexOfChild(op) + 1)
            }
            if (sibling == null) {
                setNodeFlag(op, false)
            } else if (ExpressionHelper.isOperatorNode(sibling)) {
                val sibOp = sibling as OpNode
                setNodeFlag(op, sibOp.enabled)
                setNodeFlag(sibOp, false)
            } else {
                val sibGroup = sibling as GroupNode
                if (!sibGroup.locked2) {
                    val operators = sibGroup.getChild()
                    sibGroup.replaceChild(PlaceholderNode())
                    replaceNode(sibling, operators)
                    setNodeFlag(op, true)
                } else {
                    setNodeFlag(op, true)
                    setNodeFlag(sibGroup, false)
                }
            }
        } else if (!direction && ExpressionHelper.isGroupNode(node)
            && sibling != null && ExpressionHelper.isOperatorNode(sibling)
        ) {
            val sibOp = sibling as OpNode
            node.parent?.takeIf { ExpressionHelper.isCompositeNode(it) }?.let {
                val compound = it as Compound
                insertChild(compound, node.getChild(0), compound.indexOfChild(node) + 1)
            }
            setNodeFlag(node, sibOp.enabled)
            setNodeFlag(sibOp, false)
        } else if (!direction || !ExpressionHelper.isGroupNode(node)
            || sibling == null || !ExpressionHelper.isOperatorNode(sibling)
        ) {
            Preconditions.failEmpty()
        } else {
            // Group with an operator and direction true: an enabled sibling is first wrapped in a
            // new forced group. The sibling then moves after node, node is replaced by its
            // content, and the sibling's enabled flag takes node's forced value.
            val sibOp = sibling as OpNode
            if (sibOp.enabled) {
                val wrapper = GroupNode()
                wrapper.locked = false
                wrapper.forced = true
                wrapper.replaceChild(PlaceholderNode())
                replaceNode(sibOp, wrapper)
                wrapper.replaceChild(sibOp)
            }
            node.parent?.takeIf { ExpressionHelper.isCompositeNode(it) }?.let {
                val compound = it as Compound
                insertChild(compound, sibOp, compound.indexOfChild(node) + 1)
            }
            val sibGroup = node as GroupNode
            replaceNode(node, sibGroup.getChild())
            setNodeFlag(sibOp, sibGroup.forced)
            result = sibOp
        }
        setSession(node2)
        node2.setStatus(status)
        return result
    }

    fun normalizeAll(node: Node): Boolean {
        // A depth-first search for the first disabled operator, or group missing locked2 or
        // forced, which is then normalized without flag. The search stops there and returns true;
        // false means nothing was found.
        if (ExpressionHelper.isOperatorNode(node)
            && !(node as OpNode).enabled
        ) {
            normalize(node, false)
            return true
        }
        if (ExpressionHelper.isGroupNode(node)) {
            val groupNode = node as GroupNode
            if (!groupNode.locked2 || !groupNode.forced) {
                normalize(node, false)
                return true
            }
        }
        val childCount = node.childCount
        var index = 0
        while (index < childCount) {
            if (normalizeAll(node.getChild(index))) return true
            index++
        }
        return false
    }

    /** A node given whole (a variable named by the view-only controller's title) goes in as a subexpression. */
    fun press(node: Node, selectFirst: Boolean) = insertSubexpression(node, selectFirst)

    // (from CalcEditor.7.kt)
    fun press(key: Constants) {
        // Handles a binary key at the caret. After the gate, which converts any pending result,
        // MINUS at status 1000 of a number in an exponent becomes EXPONENT_MINUS.
        // TERTIARY_OPERATOR on a placeholder root with pieces toggles the policy. Otherwise
        // processOperator runs with its flag set, and if applyOperator split a node, that split is
        // the whole edit.
        if (!tryInsertOperator(key, true)) return
        onBeforeLoad()
        if (key == Constants.MINUS) {
            val node = currentNode
            if (Arithmetic2.instance.isNumberNode(node)) {
                val constant = node as Constant
                if (constant.isInExponent && constant.getStatus() == 1000) {
                    handleKey(Constants.EXPONENT_MINUS)
                    return
                }
            }
        }
        if (key == Constants.TERTIARY_OPERATOR) {
            val session = getCursor()!! as Calculator
            if (session.store.root!!.isPlaceholder()) {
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
            var currentNode = currentNode!!
            var status = currentNode.getStatus()
            if (key.category() == KeyCategory.OPERATOR) {
                // For an OPERATOR key at a terminal node in a position isBeforeEnd rejects, the
                // tree is first tidied through normalizeTail, and the caret is read again.
                if (!isBeforeEnd() && currentNode.isTerminal()) {
                    normalizeTail()
                    currentNode = this.currentNode!!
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
                // In the middle of a node, where the status is neither 0 nor the maximum, nothing
                // is inserted.
                if (status != 0) {
                    if (status != currentNode.getMaxStatus()) {
                        break@insert
                    }
                    // At the end, a following IMPLICIT is replaced by key. Otherwise key and a new
                    // placeholder go after the node, and the placeholder takes the caret. Example:
                    // 2 IMPLICIT x with PLUS gives 2 + x, and 2 alone gives 2 + □.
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
                // At the start, a preceding IMPLICIT is replaced by key. Otherwise □ key node is
                // formed, and the caret stays at the start of the node.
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
        // Builds an OpNode of key with at least two arguments. A pending result that is not
        // trivial becomes the first argument and the node is appended. SECONDARY_OPERATOR without
        // one gets only empty arguments. PRIMARY and SECONDARY on a placeholder root with pieces
        // toggle the policy instead. Otherwise the caret's node fills one slot: the second
        // argument at its start, the first argument at its end. validateNode sets SYNTAX on an
        // invalid result.
        Assert.checkPlain(key.arity() >= 2)
        if (!tryInsertOperator(key, false)) return
        onBeforeLoad()
        val pendingResult = hasPendingResult()
        var selection: Node? = null
        if (pendingResult) {
            val session = getCursor()!! as Calculator
            val pieces = session.store.root!!
            if (!LayoutRules.isTrivial(pieces)) {
                selection = LayoutRules.extractRange(pieces)
            }
            applyConversion()
        }
        if (key == Constants.PRIMARY_OPERATOR) {
            val session = getCursor()!! as Calculator
            if (session.store.root!!.isPlaceholder()) {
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
            if (session.store.root!!.isPlaceholder()) {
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
        val current = currentNode!!
        val status = current.getStatus()
        if (key == Constants.SECONDARY_OPERATOR && selection == null) {
            insertWithoutOperand()
        } else {
            var first: Node?
            var second: Node?
            val anchor: Node
            val atStart: Boolean
            if (selection != null) {
                // A selection that isReplaceable rejects is not used as SECONDARY_OPERATOR's first
                // argument, and an empty argument takes its place.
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
                        parent.removeOperand(previous)
                        first = operand
                        second = current
                    } else if (!atStart && index < parent.getChildCount() - 1 &&
                        parent.getOperator(index) == Constants.IMPLICIT
                    ) {
                        // The operand after an implicit operator becomes the second argument
                        operandAnchor = parent.getOperand(index + 1)
                        parent.removeOperatorAt(index)
                        parent.removeOperand(index)
                        first = current
                        second = operandAnchor
                    }
                }
                anchor = operandAnchor
            }
            val newExpr = OpNode()
            newExpr.setMode(key)
            if (first == null) {
                // Example: caret at the end of 5, with no IMPLICIT after it, gives key(5, □) with
                // the caret in □. At the start of 5 it gives key(□, 5) with the caret in the first
                // □.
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
        val updated = currentNode!!
        validateNode(updated)
        notifyUpdate(Update.FULL)
        updateDisplay()
    }

    fun pressFunction(key: Constants, functionName: String?) {
        // Builds a function OpNode. NEW_ENTRY starts a grid instead, and a flagged cursor
        // normalizes the key first. The argument count comes from a user function's definition, or
        // from the key's arity plus one while it is below its maximum. The operand slot receives a
        // pending result's range, or the current node when the caret is at its start; every other
        // argument is a placeholder. Per-key children and a mode are then filled in.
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
                val range = LayoutRules.extractRange(session.store.root!!)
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
        val current = currentNode!!
        // The current node is wrapped when the cursor sits at its start
        val wrapCurrent = functionKey.arity() > 0 && current.getStatus() == 0 && selection == null
        val newExpr = OpNode()
        val argCount = if (functionKey == Constants.USER_FUNCTION) {
            val functions = getCursor()!!.getHistory()
            val function = functions.findFunction(functionName!!) ?: return
            function.argCount
        } else {
            val arity = functionKey.arity()
            // Example: arity 1 with a maximum of 2 gives 2 arguments, and an arity equal to the
            // maximum gives exactly that many.
            if (arity < functionKey.maxArity()) functionKey.arity() + 1 else functionKey.arity()
        }
        // The operand slot is 1 for DERIVATIVE, 2 for INTEGRAL and LIMIT, 3 for SUM and PRODUCT,
        // and 0 otherwise. DERIVATIVE and INTEGRAL refresh the current node with the flag set.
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
                // replaceNode runs when the loop reaches the operand slot, so newExpr takes
                // current's place before current becomes its child.
                replaceNode(current, newExpr)
                current
            } else {
                Placeholder2()
            }
            newExpr.insertChild2(index, child)
        }
        // SQUARE_ROOT and LOG10 add a leading constant and become ROOT and LOG, LN adds an EULER
        // node and becomes LOG, and the three named kinds become USER_FUNCTION. DERIVATIVE,
        // INTEGRAL, SUM, PRODUCT, LIMIT and SOLVE put a variable into a fixed slot. cursorIndex
        // moves the caret past an added first child.
        val mode = when (functionKey) {
            Constants.SQUARE_ROOT -> {
                val constant = Constant(Direction.DEFAULT)
                val buffer = constant.buffer!!
                buffer.digits.append("")
                newExpr.insertChild2(0, constant)
                cursorIndex = 1
                Constants.ROOT
            }
            Constants.LOG10 -> {
                val constant = Constant(Direction.DEFAULT)
                val buffer = constant.buffer!!
                buffer.digits.append("")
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
                newExpr.replaceChild(4, arithmetic.getZeroNode().copy(false))
                functionKey
            }
            Constants.FRACTION -> {
                insertFraction()
                functionKey
            }
            else -> functionKey
        }
        newExpr.setMode(mode)
        // A wrapped current node already put newExpr into the tree. Otherwise newExpr is appended
        // beside the caret.
        if (!wrapCurrent) {
            appendNode(newExpr)
        }
        // With a selection, the caret goes to newExpr's one outcome. Otherwise it goes to the
        // start of argument cursorIndex, or, with no arguments, to the node's end, leaving a
        // function slot when it lands in one.
        if (selection != null) {
            newExpr.getOneOutcome()?.let { answer ->
                (getCursor() as Calculator).store.applyTo(answer)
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
        // Removes node from its CompoundExpression parent. When one child is left, the parent is
        // replaced by that child, which takes the caret. Otherwise the caret goes to the end of
        // the previous child with goLeft, or to the start of the child now at node's index. goLeft
        // needs index > 0, and reduceCurrentNode checks that first. Example: removing b from [a,
        // b, c] with goLeft puts the caret at the end of a.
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
        // Tidies up after a delete. In a Group, when the caret is in one of the last two columns
        // and the trailing cells are empty, the extra cells are removed, and the caret goes to its
        // old cell or to the group's end if that column is gone. For a sequence operator, trailing
        // pairs of empty Placeholder2 children are trimmed.
        val backNode = currentNode!!
        val backParent = backNode.getParent()
        if (backParent != null && backParent is Group) {
            val group = backParent as Group
            val gColCountDrop = group.getColumnCount()
            val gColIdx = group.columnOf(backNode)
            if (gColIdx >= gColCountDrop - 2 && group.isTrailingEmpty()) {
                val gRowIdx = group.rowOf(backNode)
                group.removeExtraCells()
                if (gColIdx >= group.getColumnCount(true)) {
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
        // The kept prefix is max(caret index, arity) + 1 children. Children are removed from the
        // end while both the last child and the one before it are empty. Example: arity 2, caret
        // at index 0, children [x, □, □, □, □]: children 4 and 3 are removed, leaving [x, □, □].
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

    // (from CalcEditor.8.kt)
    open fun reduceCurrentNode() {
        // Handles a delete. Each step runs only while nothing earlier has acted. A pending result
        // is converted and the method returns. Otherwise a number loses a character, a placeholder
        // item is removed, the node before the caret is merged or opened, or a group or operator
        // at the caret is opened. Afterwards neighbouring numbers are joined, the tree is reduced
        // from the caret, and backspace tidies grids and sequences.
        onBeforeLoad()

        val editV2 =
            (getCursor() as StackState).store
                .root!!

        if (hasPendingResult()) {
            applyConversion()
            return
        }

        var handled: Boolean
        // An inverted store is only finalized, which counts as handled. Otherwise processOperator
        // prepares the caret for key Pa.
        if ((getCursor() as StackState).store
                .inverted
        ) {
            finalizeEdit()
            handled = true
        } 
        else {
            processOperator(false, Operator.Pa)
            handled = false
        }
        var current = currentNode

        if (!handled) {
            if (ExpressionHelper.isNumberNode(current)) {
                val numberNode = current as EditableNumber
                val direction = getSource()
                // clearOrDelete reports whether a character went. An emptied number is dealt with
                // whether or not it did.
                handled = numberNode.clearOrDelete(direction)
                if (numberNode.isEmpty) {
                    val placeholder: GameNode
                    // swapArguments turns an EXPONENT_NOTATION node whose first child is a zero
                    // constant leaf into BASE_EXPONENT. In that case no placeholder is made.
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
                if (ExpressionHelper.isCompoundNode(current!!.getParent())) {
                    val parentNode = current.getParent()
                    val compositeNode = parentNode as CompositeNode
                    Assert.check(compositeNode.getChildCount() > 1)
                    val indexOfChild =
                        compositeNode.indexOfChild(current)
                    // A placeholder past index 0 of a compound is removed, and the caret goes to
                    // the end of the item before it.
                    if (indexOfChild > 0) {
                        removeNode(current, true)
                        postUpdate(DisplayMode.g)
                        handled = true
                    }
                }
            }
        }

        if (!handled) {
            // At the first position, an empty item before the top-level item is removed instead,
            // and the caret goes to the start of the child now at that index.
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
            // At status 0, findAncestorOperand gives the node whose left edge the caret is at. A
            // target with a status other than −1 is merged with what precedes it. A target with
            // status −1 is opened up instead.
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
                                // Inside a composite, combineAt with its flag set joins the target
                                // with the operand before it.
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
                                // A two-child operator of category m, with the caret at its second
                                // argument, becomes the chain first Ca second, with the caret at
                                // the start of second.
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
                            // The fallbacks are tried in order: unwrapPair, then removeEmptyGroup,
                            // and only then a plain handle move forward.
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
                            // The group loses locked2, the caret goes to its start, and normalize
                            // pairs or unwraps it. A group still visible, unlocked and marked then
                            // moves the handle forward.
                            groupNode.locked2 = false
                            setSession(current)
                            current.stepLeftmost()
                            normalize(targetNode, false)
                            if (groupNode.isVisible && !groupNode.locked2 && groupNode.getMarked()) {
                                applyDefaultHandle()
                            }
                            handled = true
                        } else if (ExpressionHelper.isSpecialNode(targetNode)) {
                            val cellGrid = targetNode as CellGrid
                            // A grid that is not entirely empty only moves the handle. An
                            // all-empty grid collapses to its cell (0, 0), and simplifyGroup
                            // tidies the chain around it.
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
                            // An operator of category C is replaced by one of its children chosen
                            // by type: child 1, 2, 3 or 0, with the first four refreshed. That
                            // child takes the caret at its start, and reduceFromNode, through
                            // removeNode, then joins it with its neighbours.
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
                // Past status 0 on a group: forced is cleared, the caret moves to the end of the
                // group's content, and normalize pairs or unwraps the group.
                if (ExpressionHelper.isGroupNode(current)) {
                    val activeGroup =
                        current as GroupNode
                    setSession(activeGroup.getChild())
                    activeGroup.getChild()
                        .stepRightmost()
                    val child2 =
                        currentNode
                    activeGroup.forced = false
                    setSession(child2)
                    child2!!.stepRightmost()
                    normalize(current, false)
                    handled = true
                } 
                else if (ExpressionHelper.isOperatorNode(current)) {
                    val operatorNode2 =
                        current as GroupNode2
                    // An operator of arity 0 becomes a placeholder. A HiPER-category operator with
                    // one child is replaced by that child. A single-argument operator is disabled
                    // and normalized, with the caret at its child's end. Any other operator only
                    // moves the handle.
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
            currentNode!!
        val finalParent = finalCurrent.getParent()
        if (ExpressionHelper.isCompositeNode(finalParent)) {
            val finalIndexof =
                finalParent!!.indexOfChild(finalCurrent)
            var incrementedIndex = finalIndexof
            var mergedLeft = false
            // At the caret's start, its node is joined with the operand before it, or failing that
            // with the one after. Past the start, only the one after is tried; reduceFromNode
            // applies the same rule again below.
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
        reduceFromNode(currentNode!!)
        reduceNode(currentNode!!)
        backspace()
        notifyChanged()
        updateDisplay()
    }

    open fun wrapInFunction() {
        // Wraps the part of the chain from the caret onwards in a new locked2 group, which is
        // forced only when built from a pending selection. First the caret walks out of unlocked
        // groups at status 0. Afterwards normalize, with its flag set, pairs the group with an
        // anchor. Example: a + b with the caret at the end of a becomes a Ca (□ + b), with the
        // caret at the start of the group's content.
        if (!tryInsertOperator(Operator.td, false)) {
            return
        }
        onBeforeLoad()
        val spilledFunc =
            if (hasPendingResult()) {
                val rootNode =
                    (getCursor() as StackState).store
                        .root!!
                val extractedRange =
                    LayoutRules
                        .extractRange(rootNode)
                applyConversion()
                extractedRange
            } else {
                null
            }
        var activeChild =
            currentNode
        while (ExpressionHelper.isGroupNode(
                activeChild
            ) && activeChild!!.getStatus() == 0 &&
            !(activeChild as GroupNode)
                .locked2
        ) {
            detachHandle()
            activeChild = currentNode
        }
        processOperator(false, Operator.td)
        val newGroup = GroupNode()
        newGroup.locked2 = true
        newGroup.forced = spilledFunc != null
        val targetOp = Operator.Ca
        applyOperator(targetOp, true)
        val currentTarget =
            currentNode!!
        val targetSide = currentTarget.getStatus()
        // A pending selection goes into the group whole and is appended, and the caret goes to the
        // group's end.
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
            // Past the start, the split begins at the next operand, and the group's content gets a
            // leading placeholder. The chain's operator at rangeStart − 1 moves into the group,
            // and Ca takes its place; Ca is appended when there is no such operator.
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
            currentNode!!
        reduceNode(finalNode)
        updateDisplay()
    }

    // Operators are dispatched by their ordinal position.
    open fun dispatchAction(
        opParam: Operator,
        extra: String?
    ) {
        // Any ordinal not listed fails an assertion that carries the operator's name. Ordinal 240
        // needs a non-null extra, and the thirteen ordinals grouped near the end all go to press.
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
                handleInput(State.d)
            117 ->
                handleInput(State.m)
            118 ->
                handleInput(State.HiPER)
            119 ->
                goBack()
            120 ->
                handleInputFor(getActiveTarget(), State.d)
            121 ->
                handleInputFor(getActiveTarget(), State.m)
            122 ->
                handleInputFor(getActiveTarget(), State.HiPER)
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
                finishSession()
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
        // The mirror of wrapInFunction. The caret walks out of groups at status 1 that are not
        // forced. The chain's head up to the caret goes into a new forced group at the chain's
        // front, locked2 only when built from a selection. Example: a + b with the caret at the
        // start of b becomes (a + □) Ca b, with the caret at the group's end.
        if (!tryInsertOperator(Operator.td, false)) {
            return
        }
        onBeforeLoad()
        val cachedState =
            if (hasPendingResult()) {
                val rootNode2 =
                    (getCursor() as StackState).store
                        .root!!
                val extractedRange2 =
                    LayoutRules
                        .extractRange(rootNode2)
                applyConversion()
                extractedRange2
            } else {
                null
            }
        var activeChild2 =
            currentNode
        while (
            ExpressionHelper.isGroupNode(
                activeChild2
            ) &&
            activeChild2!!.getStatus() == 1 &&
            !(activeChild2 as GroupNode)
                .forced
        ) {
            applyDefaultHandle()
            activeChild2 = currentNode
        }
        processOperator(false, Operator.HiPER)
        val newGroup2 = GroupNode()
        newGroup2.locked2 = cachedState != null
        newGroup2.forced = true
        val targetOp2 = Operator.Ca
        applyOperator(targetOp2, false)
        val currentTarget2 =
            currentNode!!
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
            // Normally, status 0 moves the split one operand left and adds a trailing placeholder
            // inside the group. A placeholder needing brackets at status 0 is itself included
            // whole instead.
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
                // The chain's first operator moves into the group, and Ca replaces it. Ca is only
                // inserted fresh when rangeStart2 is negative.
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
            currentNode!!
        reduceNode(finalNode2)
        updateDisplay()
    }

    // (from CalcEditor.9.kt)
    /**
     * Editor logic for the calculator. Manages tree manipulation (wrapping,
     * splitting, combining) and key dispatch.
     */
    fun combineAt(xf1: Compound, index: Int, flag: Boolean): Boolean {
        // Joins child index with the child before it and returns whether anything changed. An
        // index of 0 or beyond the end does nothing. A non-JOIN operator is left as it is unless
        // flag is set. A placeholder on either side is removed along with the operator, and the
        // next pair is then checked with flag off. Otherwise the operator becomes JOIN, and two
        // numbers, or a constant and an EXPONENT_NOTATION node, are then fused.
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
            val z2 = pf1 is PlaceholderNode
            if (z2 || pf2 is PlaceholderNode) {
                xf1.removeOperatorAt(i1)
                // The placeholder operand goes, and the surviving neighbour at i1 takes the caret:
                // markDirty when the left side was the placeholder, reduceLeaf otherwise.
                xf1.removeOperand(if (z2) i1 else i)
                val pf3 = xf1.getChild(i1)
                setNodeFlag(pf3)
                if (ExpressionHelper.isPlaceholderNode(pf1)) {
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
        if (!ExpressionHelper.isNumberNode(pf1) || !ExpressionHelper.isNumberNode(pf2)) {
            if (pf1 !is Constant || pf2 !is OpNode || pf2.getType() != Constants.EXPONENT_NOTATION) {
                return z1
            } else {
                setNodeFlag(pf1)
                val ge1 = pf1 as Constant
                ge1.reduceLeaf()
                if (pf2.getChildOrNull(0) is Constant) {
                    val pf3 = pf2.getChildOrNull(0)
                    val ge2 = pf3 as Constant
                    val sj1 = ge2.buffer!!
                    // A zero first child loses its leading sign, and the operator becomes SIGN. A
                    // non-zero one takes in the constant's digits, and the constant leaves the
                    // chain.
                    if (sj1.isZero()) {
                        ge2.removeLeadingSign()
                        xf1.setOperator(i - 1, Constants.SIGN)
                    } else {
                        setNodeFlag(ge2)
                        ge2.markDirty()
                        val sj2 = ge1.buffer!!
                        ge2.appendBuffer(sj2)
                        val i2 = i - 1
                        xf1.removeOperand(i2)
                        xf1.removeOperatorAt(i2)
                    }
                } else {
                    // When the notation node's first child is not a constant, the constant before
                    // it moves in as child 0.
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
            val nm = ge1.type
            // RAW constants are normalized into new nodes before their digits are fused.
            if (nm == NodeMode.RAW) {
                val ge2 = Arithmetic.normalize(ge1)
                replaceNode(pf1, ge2)
                pf1 = ge2
                ge1 = ge2
            }
            var ge3 = pf2 as Constant
            if (ge3.type == NodeMode.RAW) {
                val ge4 = Arithmetic.normalize(ge3)
                replaceNode(pf2, ge4)
                pf2 = ge4
                ge3 = ge4
            }
            setNodeFlag(pf1)
            ge1.reduceLeaf()
            val sj1 = ge3.buffer!!
            // Example: 12 JOIN 34 becomes the single number 1234. A zero right side instead loses
            // its sign, and the operator becomes SIGN.
            if (sj1.isZero()) {
                ge3.removeLeadingSign()
                xf1.setOperator(i - 1, Constants.SIGN)
            } else {
                xf1.removeOperand(i)
                xf1.removeOperatorAt(i - 1)
                val sj2 = ge3.buffer!!
                ge1.appendBuffer(sj2)
                val sj3 = ge1.buffer!!
                // A fused number whose type differs from the current source gets reduceLeaf again.
                if (sj3.numberType !== getSource()) {
                    ge1.reduceLeaf()
                }
            }
        }
        return true
    }

    fun reduceFromNode(pf1: Node) {
        // Joins pf1 with its neighbours in a composite parent. From status 0 it joins with the
        // operand before, and failing that with the next pair. Past the start it joins only with
        // the next operand. Any other parent is left as it is.
        val pf2 = pf1.getParent()
        if (!ExpressionHelper.isCompositeNode(pf2)) {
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
        // Applies a postfix key. With isReady2, the store's current result is extracted after
        // conversion and becomes the operand of an appended node. Otherwise, at status 0 a new
        // placeholder is the operand. Past the start, the caret's node, or a group's content,
        // becomes child 0 of a new OpNode that replaces it.
        Assert.checkPlain(key.getArity() > 0)
        if (!checkOperator(key, false)) {
            return
        }
        onBeforeLoad()
        val overrideCursor: Node? = if (isReady2()) {
            val current = (getCursor()!! as CalcCursor).store.currentRoot()!!
            val node = LayoutRules.extractResult(current)
            applyConversion()
            node
        } else {
            null
        }
        refreshState(true, key)
        var pf2: Node = currentNode!!
        val a6 = pf2.getStatus()
        var newOp = key
        val mode = OpNode()
        if (overrideCursor != null) {
            mode.setChild(0, overrideCursor)
            appendNode(mode)
        } else {
            if (a6 == 0) {
                pf2 = PlaceholderNode()
                mode.setChild(0, pf2)
                appendNode(mode)
            } else {
                applyOperator(Constants.SELECT_OPERAND, false)
                pf2 = currentNode!!
                replaceNode(pf2, mode)
                if (pf2 is GroupNode) {
                    val group: GroupNode = pf2
                    pf2 = group.getChild()
                    group.replaceChild(PlaceholderNode())
                }
                mode.setChild(0, pf2)
            }
        }
        // The three power keys all become POWER, with a preset constant exponent as child 1.
        // NEGATIVE_POWER_KEY's constant starts with '-'.
        if (key == Constants.POWER_KEY || key == Constants.ALT_POWER_KEY || key == Constants.NEGATIVE_POWER_KEY) {
            val power = Constants.POWER
            val ge1 = Constant(getSource())
            val sj1 = ge1.buffer!!
            val builder = sj1.digits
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
        // A new placeholder operand takes the caret through markDirty. Otherwise the new node
        // does, through reduceLeaf.
        if (overrideCursor == null && ExpressionHelper.isPlaceholderNode(pf2)) {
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
        // Removes an empty argument of a variable-arity operator when the caret is at status 0.
        // That is either the caret's own placeholder past index 0, or the placeholder just before
        // the caret's node. The node needs at least arity + 2 children, and the placeholder must
        // not be locked. Example: arity 1 with children [x, □, y] and the caret at the start of y
        // gives [x, y].
        val pf1 = currentNode!!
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
        if (i > 0 && pf1 is PlaceholderNode && a6 == 0) {
            pf3 = jn1.getChildOrNull(i - 1)
            pf4 = pf1
        } else {
            if (i <= 0) {
                return false
            }
            i--
            if (jn1.getChild(i) !is PlaceholderNode || a6 != 0) {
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
        if (pf4.locked) {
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
        // Replaces pf1 with a placeholder that takes the caret, then joins and reduces around it.
        // editSelection uses this when a grid loses every row or column.
        val pf2 = PlaceholderNode()
        replaceNode(pf1, pf2)
        setNodeFlag(pf2)
        pf2.reduceLeaf()
        val pf3 = currentNode!!
        reduceFromNode(pf3)
        val pf4 = currentNode!!
        reduceNode(pf4)
    }

    private fun unwrapPair(pf1: Node): Boolean {
        // An EXPONENT_NOTATION node whose children 1 and 2 are both placeholders, with child 1 a
        // leaf at status 0, is replaced by child 0, which takes the caret.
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
        if (!pf3.isLeaf() || pf3.getStatus() != 0 || pf3 !is PlaceholderNode || pf4 !is PlaceholderNode) {
            return false
        }
        val pf5 = jn1.getChild(0)
        replaceNode(pf2, pf5)
        setNodeFlag(pf5)
        pf5.reduceLeaf()
        return true
    }

    override fun handleKey(op: Constants) {
        // SYMBOL_A to SYMBOL_P insert their symbols as characters, and the other listed keys go to
        // their own methods. Any other key fails an assertion.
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
        // Applies only to an EXPONENT_NOTATION parent whose child 0 is a zero Constant leaf.
        // Children 1 and 2 become the two children of a new BASE_EXPONENT node, which replaces the
        // parent and takes the caret.
        val pf2 = pf1!!.getParent()
        if (pf2 !is OpNode) {
            return false
        }
        val jn1 = pf2
        if (jn1.getType() != Constants.EXPONENT_NOTATION) {
            return false
        }
        val pf3 = jn1.getChild(0)
        if (!pf3.isLeaf() || pf3 !is Constant || !pf3.isZero) {
            return false
        }
        val pf4 = jn1.getChild(1)
        val pf5 = jn1.getChild(2)
        // removeChild(1) runs twice, because the third child moves into index 1 once the second is
        // gone.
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

    open fun handleOp(op: Constants) {
        // Ordinal 1 resets the input, 3 clears the flag, and 52 and 53 move forward and back. For
        // 54 to 63, a cursor index of 1 makes the value the insertNodeAt position; otherwise it is
        // the memory slot. Example: symbol "7" gives 7. clearFlag runs in finally, and every
        // unlisted ordinal only clears the flag.
        when (op.ordinal) {
            1 -> resetInput()
            3 -> clearFlag()
            52 -> goForward()
            53 -> goBack()
            // digit keys: the symbol minus '0' is the digit value
            54, 55, 56, 57, 58, 59, 60, 61, 62, 63 -> {
                try {
                    val qh1 = getCursor()!!
                    if (qh1.getIndex() == 1) {
                        insertNodeAt(op.getSymbol()!![0] - '0')
                    } else {
                        appendNumber(op.getSymbol()!![0] - '0')
                    }
                } finally {
                    clearFlag()
                }
            }
            else -> clearFlag()
        }
    }

    open fun evaluateInput2() {
        // Evaluates the expression. stepBack moves the caret first, and a placeholder root stops
        // here. A pending repeat with a last operation goes to evaluateSelected. When the store is
        // already inverted, a root matching CONVERT or CONVERT_BACK is transformed. The store then
        // becomes inverted, the root is refreshed and the display recomputed.
        stepBack()
        val qh1 = getCursor()!!
        val pf1 = (qh1 as CalcCursor).store.currentRoot()
        if (ExpressionHelper.isPlaceholderNode(pf1)) {
            return
        }
        if (getCursor()!!.isRepeatPending() && getCursor()!!.lastOperation() != null) {
            evaluateSelected()
            return
        }
        if ((getCursor() as CalcCursor).store.inverted) {
            val mcs = arrayOf(Constants.CONVERT, Constants.CONVERT_BACK)
            val ks1 = getSession2()!!
            if (Arithmetic.matchesAny(pf1, mcs, ks1)) {
                val ks2 = getSession2()!!
                Arithmetic.transform(pf1!!, true, ks2)
            }
        }
        if (pf1!!.getOpen()) {
            dispatchAction(Update.CHANGED)
        }
        (getCursor() as CalcCursor).store.inverted = true
        pf1.refresh(false)
        recompute()
    }

    private fun evaluateSelected() {
        // Builds the new root as previous result, last operation, last operand, using what
        // rewindLastStep recorded. The previous result is formatted first. Example: previous 8
        // with a recorded + and 3 gives the root 8 + 3, which is made inverted. Without a previous
        // result, nothing happens.
        val qh1 = getCursor()!!
        val be1 = (qh1 as CalcCursor).store
        val gqa1 = getSettings()!!
        if (!gqa1.isEnabled()) {
            refreshResult()
        }
        val pf1 = (getCursor() as CalcCursor).getPreviousResult() ?: return
        if (currentNode != null) {
            val pf2 = (getCursor() as CalcCursor).store.currentRoot()!!
            pf2.refresh(false)
        }
        val ks1 = getSession2()!!
        val al1 = getSource()
        val pb1 = getPolicy()
        val jb1 = getTrack()
        val lb1 = DefaultFlags.instance
        val fmt = Formatter(ks1, al1, pb1!!, jb1!!, lb1, null)
        val pf2 = fmt.format(pf1)
        val xf1 = Compound()
        xf1.addOperand(pf2)
        val mc1 = getCursor()!!.lastOperation()!!
        xf1.addOperator(mc1)
        val pf3 = getCursor()!!.lastOperand()!!
        xf1.addOperand(pf3)
        xf1.refresh(false)
        be1.root = xf1
        if (!(getCursor() as CalcCursor).store.inverted) {
            (getCursor() as CalcCursor).store.inverted = true
        }
        refreshDisplay()
    }

    override fun applyConversion() {
        // The root is replaced by the first value from LayoutRules.convert, and the caret goes to
        // the position given by the second, which must not be null. An inverted store is committed
        // first.
        val pc1 = LayoutRules
        val qh1 = getCursor()!!
        val pf1 = (qh1 as CalcCursor).store.currentRoot()!!
        val pair = pc1.convert(pf1)
        val pf2 = pair.component1()
        val uh1 = pair.component2()
        if ((getCursor() as CalcCursor).store.inverted) {
            commitActive()
        }
        (getCursor() as CalcCursor).store.root = pf2
        val be1 = (getCursor() as CalcCursor).store
        be1.applyTo(uh1!!)
        notifyChanged()
        refreshDisplay()
        notifyUpdate(Update.CHANGED)
    }

    fun commitInput2() {
        // A pending result is converted, and an inverted store is committed. Otherwise the handle
        // steps back, and the whole tree is re-evaluated only if that moved the caret node or
        // changed its status.
        onBeforeLoad()
        val qh1 = getCursor()!!
        val pf1 = (qh1 as CalcCursor).store.currentRoot()!!
        if (hasPendingResult()) {
            applyConversion()
            return
        }
        if ((getCursor() as CalcCursor).store.inverted) {
            commitActive()
            return
        }
        val pf2 = currentNode!!
        val a6 = pf2.getStatus()
        retreat()
        if (pf2 !== currentNode || a6 != pf2.getStatus()) {
            reevaluateAll()
        }
    }

    open fun dispatchKeyText(key: Constants, s: String?) {
        // Keys that isOperatorAllowed rejects are dropped without any refresh. The rest go by
        // category, and any category not listed does nothing before the flags refresh.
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
            else -> {}
        }
        refreshFlags()
    }

    fun tryInsertOperator(li1: CellGrid, pf1: Node): Boolean {
        // Removes the last row of a multi-row grid when the caret is on a placeholder in that
        // row's first column. The caret then goes to the last cell of the new last row. Example: 3
        // rows and 2 columns lose row 2, and the caret goes to cell (1, 1).
        val i = li1.getColumnCount(false)
        val i1 = li1.rowOf(pf1)
        val a10 = li1.columnOf(pf1)
        var i2 = li1.getRowCount()
        val i3 = i2 - 1
        if (i1 == i3 && a10 == 0 && pf1.isPlaceholder() && i2 > 1) {
            li1.removeRow(i3)
            i2 -= 2
            val pf2 = li1.getCell(i2, i - 1)
            setNodeFlag(pf2)
            pf2.reduceLeaf()
            return true
        }
        return false
    }

    fun findAncestorOperand(pf1: Node?): Node? {
        // Climbs from pf1 and returns the first node on the way that is not its parent's first
        // child, or the first parent that is an operator, a special node, or a group both locked2
        // and forced. The root yields null.
        var node = pf1
        while (node != null) {
            val pf2 = node.getParent() ?: return null
            if (pf2.indexOfChild(node) > 0) {
                return node
            }
            val isFold = ExpressionHelper.isGroupNode(pf2) && (pf2 as GroupNode).locked2 && pf2.forced
            if (isFold || ExpressionHelper.isOperatorNode(pf2) || ExpressionHelper.isSpecialNode(pf2)) {
                return pf2
            }
            node = node.getParent()
        }
        return null
    }

    open fun flushPending() {
        // Refreshes the layout when one is attached.
        val y1 = getLayout()
        y1?.refresh()
    }

    override fun setTitle(s: String) {
        // Titles cannot be set on this editor; the call always fails.
        Assert.unsupported()
    }

    fun removeNode(pf1: Node) {
        // Goes through removeNodeChild to reduceFromNode, which joins neighbours and removes
        // nothing.
        removeNodeChild(pf1)
    }

    override fun setEnabled(z: Boolean) {}
}
