/*
 * Represents a flat chain of operand nodes joined by operators, where operators[k] sits between
 * operands k and k+1 and operandStates holds one ErrorCode per operator. Structural edits go
 * through the insert, remove and set methods, which keep operators and operandStates the same
 * length, reparent operands, mark the node dirty and clear the values/extraValues caches.
 * Evaluation enters at applyMove, which moves each operand, gathers its first child and then
 * reduces the gathered nodes. One path runs precedence passes (reduceAll, reduceRun,
 * reduceSegments, collapseRange), the other an operator stack (reduceFlagged, reduceLoop); both
 * store the result as this node's children and per-operator errors in operandStates. writeState
 * and readState stream operators, operands and states in one fixed order.
 */
package android.core

import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.math.BigDecimal

class Compound : Node, Serializable {
    val label: String = ExpressionNodeFactory.binarySequence
    /**
     * Cache list, emptied by clearCaches on every operand edit and on most operator changes, and
     * copied under a lock on the source by the copy constructor.
     */
    val values: MutableList<Any?> = ArrayList()
    val extraValues: MutableList<Any?> = ArrayList()
    var operands: MutableList<Node>
    var operators: MutableList<Operator>
    /**
     * One ErrorCode per operator, not per operand; the reducers write a failing operator's
     * CalcException payload at that operator's original index.
     */
    var operandStates: MutableList<ErrorCode>

    companion object

    val valuesList: MutableList<Any?>
        get() {
            return this.values
        }

    constructor() : super() {
        this.operands = ArrayList()
        this.operators = ArrayList()
        this.operandStates = ArrayList()
    }

    /**
     * Builds a chain of operands i+1..i2 and the operators between them. With i=0 and i2=2 it
     * holds operands 1 and 2 joined by operator 1. When i+1 equals i2 it returns a copy of operand
     * i2 alone, not a one-element chain.
     */
    fun subExpression(i: Int, i2: Int, z: Boolean): Node {
        if (i + 1 == i2) {
            return getOperand(i2).copyNode(z)
        }
        val xfVar = Compound()
        for (i3 in i + 1..i2) {
            xfVar.addOperand(getOperand(i3).copyNode(true))
            if (i3 < i2) {
                xfVar.addOperator(getOperator(i3))
            }
        }
        return xfVar
    }

    override fun copyNode(z: Boolean, z2: Boolean): Node {
        return Compound(this, z, z2)
    }

    /**
     * Deep-copies each operand with the same flags and reparents the copy to this node, while
     * operators and states go into fresh lists holding the same elements.
     */
    constructor(xfVar: Compound, z: Boolean, z2: Boolean) : super(xfVar, z, z2) {
        // Locks the source so its caches cannot be cleared halfway through the copy.
        synchronized (xfVar) {
            this.values.addAll(xfVar.values)
            this.extraValues.addAll(xfVar.extraValues)
        }
        this.operands = ArrayList()
        for (pf in xfVar.operands) {
            val pfCopyNode: Node = pf.copyNode(z, z2)
            this.operands.add(pfCopyNode)
            pfCopyNode.setParent(this)
        }
        this.operators = ArrayList()
        this.operators.addAll(xfVar.operators)
        this.operandStates = ArrayList()
        this.operandStates.addAll(xfVar.operandStates)
    }

    /**
     * Returns a copy that keeps operands 0..i and operators 0..i-1. With four operands and i=1 the
     * loop runs twice, dropping operands 2 and 3 and operators 1 and 2.
     */
    fun reduceFrom(i: Int, z: Boolean): Node {
        val xfVar = copyNode(z) as Compound
        for (i2 in i until operators.size) {
            xfVar.removeOperand(i + 1)
            xfVar.removeOperatorAt(i)
        }
        // A chain left with one operand is unwrapped; removeOperand has already detached that
        // operand from the copy.
        if (xfVar.childCount == 1) {
            val singleChild: Node = xfVar.getChild(0)
            xfVar.removeOperand(0)
            return singleChild
        }
        return xfVar
    }

    private fun clearCaches() {
        synchronized(this) {
            this.values.clear()
            this.extraValues.clear()
        }
    }

    fun hasValues(): Boolean {
        return this.values.size > 0
    }

    val extraValuesList: MutableList<Any?>
        get() {
            return this.extraValues
        }

    /**
     * Counterpart of reduceFrom: drops the first i+1 operands and operators. With four operands
     * and i=1 it keeps operands 2 and 3 joined by operator 2.
     */
    fun dropLeading(i: Int, z: Boolean): Node {
        val xfVar = copyNode(z) as Compound
        for (i2 in 0..i) {
            xfVar.removeOperand(0)
            xfVar.removeOperatorAt(0)
        }
        if (xfVar.childCount == 1) {
            val singleChild: Node = xfVar.getChild(0)
            xfVar.removeOperand(0)
            return singleChild
        }
        return xfVar
    }

    /**
     * Evaluates the gathered nodes with an operator-precedence stack. list3 holds operand entries,
     * list4 their flags and list5 the indices of pending operators. Each operator first reduces
     * what already binds at least as tightly, then pushes its own index and the next operand.
     */
    fun reduceFlagged(ks: Calculator2, list: MutableList<Node?>, list2: MutableList<Boolean>) {
        val list3: MutableList<MutableList<Node?>> = ArrayList()
        val list4: MutableList<Boolean> = ArrayList()
        val list5: MutableList<Int> = ArrayList()
        // Fresh all-NONE states; on success or failure they replace operandStates, so only the
        // errors from this run stay.
        val jnVarMakeOperandStates: MutableList<ErrorCode> = makeOperandStates(this.operators.size)
        val nodeFirstOfList: Node? = list.get(0)
        val element: Node
        // A null first entry is evaluated as zero.
        if (nodeFirstOfList != null) {
            element = nodeFirstOfList
        } else {
            element = Arithmetic2.numberFromDecimal(BigDecimal.ZERO)
        }
        list3.add(mutableListOf<Node?>(element))
        list4.add(list2.get(0))
        try {
            // Calculator2.prepare sees this node before any operator is applied.
            ks.prepare(this)
            for (i in 0 until this.operators.size) {
                reduceLoop(ks, list3, list4, list5, this.operators, jnVarMakeOperandStates, resolveOperator(i))
                list5.add(i)
                list3.add(mutableListOf<Node?>(list.get(i + 1)))
                list4.add(list2.get(i + 1))
            }
            // END never stops reduceLoop, so this call folds the whole stack into one entry.
            reduceLoop(ks, list3, list4, list5, this.operators, jnVarMakeOperandStates, Operator.END)
        } catch (gb: CalcException) {
            History.snapshot()
            setOpen(false)
            setChildren(null)
            setNodeType(gb.payload)
            this.operandStates = jnVarMakeOperandStates
            return
        }
        History.snapshot()
        setChildren(list3.get(0) as List<Node>)
        setNodeType(ErrorCode.NONE)
        this.operandStates = jnVarMakeOperandStates
    }

    /**
     * Resets and detaches the operand before removing it. Callers must remove the matching
     * operator themselves to keep the chain consistent.
     */
    fun removeOperand(i: Int) {
        val pfVarGetOperand: Node = getOperand(i)
        pfVarGetOperand.resetUpward()
        pfVarGetOperand.setParent(null)
        this.operands.removeAt(i)
        markDirty()
        clearCaches()
    }

    /**
     * Pops and combines the top two stack entries until the stacked operator binds looser than
     * mcVar. Precedence is read from the stored operator, while the operator applied is its
     * resolved form.
     */
    fun reduceLoop(ks: Calculator2, list: MutableList<MutableList<Node?>>, list2: MutableList<Boolean>, list3: MutableList<Int>, list4: MutableList<Operator>, list5: MutableList<ErrorCode>, mcVar: Operator?) {
        while (list.size > 1) {
            // stop once the pending operator binds tighter than the one on the stack
            val stackPrecedence: Int = list4.get(list3.get(list3.size - 1)).precedence()
            // The END check keeps this break from firing during the final flush.
            if (stackPrecedence < mcVar!!.precedence() && mcVar != Operator.END) {
                break
            }
            val i2: Int = list.size - 1
            val i3: Int = list.size - 2
            val i4: Int = list3.size - 1
            val pfVarGet: Node? = list.get(i3).get(0)
            val pfVarGet2: Node? = list.get(i2).get(0)
            val iIntValue2: Int = list3.get(i4)
            val resolved: Operator = resolveOperator(iIntValue2)
            // Passes the right operand's flag, and this node only for implicit operators.
            val lFirstOfList = try {
                ks.applyOperator(resolved, null, pfVarGet, pfVarGet2, list2.get(i2), if (Operator.implicitOperators().contains(resolved)) this else null)
            } catch (gb: CalcException) {
                // Records the error at the operator's original index before rethrowing it to
                // reduceFlagged.
                list5.set(iIntValue2, gb.payload)
                throw gb
            }
            // The higher index is removed first so that i3 still points at the left operand.
            list.removeAt(i2)
            list.removeAt(i3)
            list3.removeAt(i4)
            list.add(i3, lFirstOfList as MutableList<Node?>)
            list2.removeAt(i2)
            list2.removeAt(i3)
            // A merged result is never flagged.
            list2.add(i3, false)
        }
    }

    /**
     * Clears the caches unless old and new operators both belong to the PAIR/PAIR_MERGED group or
     * both to the implicit add/multiply group. Swaps within one group keep the cached values.
     */
    fun setOperator(i: Int, mcVar: Operator) {
        val mcVar2: Operator = this.operators.get(i)
        this.operators.set(i, mcVar)
        markDirty()
        if ((mcVar2 != Operator.PAIR && mcVar2 != Operator.PAIR_MERGED) || (mcVar != Operator.PAIR && mcVar != Operator.PAIR_MERGED)) {
            if ((mcVar2 != Operator.IMPLICIT_ADD && mcVar2 != Operator.IMPLICIT_MULTIPLY) || (mcVar != Operator.IMPLICIT_ADD && mcVar != Operator.IMPLICIT_MULTIPLY)) {
                clearCaches()
            }
        }
    }

    /**
     * Removes the operator's state with it so both lists stay index-aligned.
     */
    fun removeOperatorAt(i: Int) {
        this.operators.removeAt(i)
        this.operandStates.removeAt(i)
        markDirty()
        clearCaches()
    }

    /**
     * Assigns the other node's list object, so both nodes then share one operandStates list.
     */
    override fun copyStateFrom(pf: Node?) {
        super.copyStateFrom(pf)
        if (pf is Compound) {
            this.operandStates = pf.operandStates
        }
    }

    /**
     * Detaches the replaced operand before the new one is attached and parented.
     */
    fun setOperand(i: Int, pf: Node) {
        this.operands.get(i).setParent(null)
        this.operands.set(i, pf)
        pf.setParent(this)
        markDirty()
        clearCaches()
    }

    fun getOperatorCount(): Int {
        return this.operators.size
    }

    /**
     * Builds i NONE entries; for i of zero or less it returns an empty list.
     */
    fun makeOperandStates(i: Int): MutableList<ErrorCode> {
        val arrayList: MutableList<ErrorCode> = ArrayList()
        for (i2 in 0 until i) {
            arrayList.add(ErrorCode.NONE)
        }
        return arrayList
    }

    fun insertOperand(i: Int, pf: Node) {
        this.operands.add(i, pf)
        pf.setParent(this)
        markDirty()
        clearCaches()
    }

    /**
     * Each new operator starts with state NONE at the same index.
     */
    fun insertOperator(i: Int, mcVar: Operator) {
        this.operators.add(i, mcVar)
        this.operandStates.add(i, ErrorCode.NONE)
        markDirty()
        clearCaches()
    }

    /**
     * For an implicit operator, walks left while the operand on the left of the current link is a
     * Placeholder2 with binary neighbors. Each IMPLICIT_ADD it meets flips the result between
     * implicit multiply and add; IMPLICIT_MULTIPLY leaves it unchanged; any other operator ends
     * the walk.
     */
    fun resolveOperator(i: Int): Operator {
        var mcVar: Operator = this.operators.get(i)
        if (mcVar == Operator.IMPLICIT_MULTIPLY || mcVar == Operator.IMPLICIT_ADD) {
            for (i2 in i - 1 downTo 0) {
                val pfVarGetOperand: Node = getOperand(i2 + 1)
                if (!(pfVarGetOperand is Placeholder2) || !pfVarGetOperand.hasBinaryNeighbors()) {
                    break
                }
                // With operators [IMPLICIT_ADD, IMPLICIT_MULTIPLY] and operand 1 such a
                // placeholder, resolveOperator(1) starts at IMPLICIT_MULTIPLY and flips to
                // IMPLICIT_ADD.
                if (this.operators.get(i2) == Operator.IMPLICIT_ADD) {
                    if (mcVar != Operator.IMPLICIT_MULTIPLY) {
                        mcVar = Operator.IMPLICIT_MULTIPLY
                    } else {
                        mcVar = Operator.IMPLICIT_ADD
                    }
                } else if (this.operators.get(i2) != Operator.IMPLICIT_MULTIPLY) {
                    break
                }
            }
        }
        return mcVar
    }

    fun getOperator(i: Int): Operator {
        return this.operators.get(i)
    }

    fun operatorAt(i: Int): Operator = getOperator(i)

    override fun getChild(i: Int): Node {
        return getOperand(i)
    }

    /**
     * Returns the first matching index, or -1 when absent.
     */
    fun indexOfOperator(mcVar: Operator): Int {
        for (i in 0 until this.operators.size) {
            if (this.operators.get(i) == mcVar) {
                return i
            }
        }
        return -1
    }

    /**
     * Combines operands i..i2, which are joined only by implicit operators, into one node.
     */
    fun collapseRange(ks: Calculator2, list: MutableList<Node?>, list2: MutableList<Operator>, i: Int, i2: Int): MutableList<Node?> {
        val arrayList: ArrayList<Int> = ArrayList<Int>()
        val arrayList2: ArrayList<BigDecimal> = ArrayList<BigDecimal>()
        for (i3 in i..i2) {
            val pfVar: Node = list.get(i3)!!
            val decimalAbs: BigDecimal = ks.evaluateCell(Cell(pfVar, 0)).toDecimal(ks.currentContext()).abs()
            var i4 = 0
            // Insertion sort by absolute value, largest first; on ties the earlier operand stays
            // ahead. Magnitudes 2, 5, 3 give the index order i+1, i+2, i.
            while (true) {
                if (i4 >= i3 - i) {
                    arrayList.add(i3 - i, Integer.valueOf(i3))
                    arrayList2.add(i3 - i, decimalAbs)
                    break
                } else if ((arrayList2.get(i4).compareTo(decimalAbs)) < 0) {
                    arrayList.add(i4, Integer.valueOf(i3))
                    arrayList2.add(i4, decimalAbs)
                    break
                } else {
                    i4++
                }
            }
        }
        // Compares the largest and smallest magnitudes. If the context's isOrdered check holds,
        // operands are combined in sorted order; otherwise left to right.
        val mcVarIsOrdered: Boolean = ks.currentContext().isOrdered(arrayList2.get(0), arrayList2.get(arrayList2.size - 1))
        var nodeZeroNodeAlt: Node = Arithmetic2.getZeroNodeAlt()
        for (i5 in arrayList.indices) {
            val iIntValue: Int
            if (mcVarIsOrdered) {
                iIntValue = arrayList.get(i5)
            } else {
                iIntValue = i + i5
            }
            val pfVar2: Node = list.get(iIntValue) as Node
            // Folds from the zero node. The operand at position i is joined with
            // IMPLICIT_MULTIPLY; every other operand uses the operator to its left in the original
            // chain, whatever its place in the order.
            nodeZeroNodeAlt = (ks.applyOperator((if (iIntValue == i) Operator.IMPLICIT_MULTIPLY else list2.get(iIntValue - 1)), null, nodeZeroNodeAlt, pfVar2, false, null) as MutableList<*>?)!!.get(0) as Node
        }
        return mutableListOf<Node?>(nodeZeroNodeAlt)
    }

    fun addOperator(mcVar: Operator) {
        insertOperator(this.operators.size, mcVar)
    }

    override val childCount: Int
        get() {
            return this.operands.size
        }

    /**
     * Replaces the operand at i rather than inserting, so the index must already exist.
     */
    override fun insertChild(i: Int, pf: Node) {
        Assert.check(i < childCount, CheckableGroup.decodeString(""))
        setOperand(i, pf)
    }

    fun getOperandState(i: Int): ErrorCode {
        return this.operandStates.get(i)
    }

    val operandStatesList: MutableList<ErrorCode>
        get() {
            return this.operandStates
        }

    fun addOperand(pf: Node) {
        insertOperand(this.operands.size, pf)
    }

    fun setOperandState(i: Int, jnVar: ErrorCode) {
        this.operandStates.set(i, jnVar)
    }

    fun getOperand(i: Int): Node {
        return this.operands.get(i)
    }

    override fun describe(): String {
        return label
    }

    /**
     * One pass that merges every pair joined by an operator of precedence i, left to right. With
     * operands a, b, c joined by + and a higher-precedence operator, the pass at the higher level
     * merges b and c.
     */
    fun reduceRun(ks: Calculator2, i: Int, list: MutableList<Node?>, list2: MutableList<Operator>, list3: MutableList<Int>, list4: MutableList<ErrorCode>): MutableList<Node?> {
        var i2: Int = list2.size
        var listApplyOperator: MutableList<Node?>? = null
        var i3 = 0
        while (i3 < i2) {
            val mcVar: Operator = list2.get(i3)
            // Only operators at this precedence are merged in this pass.
            if (mcVar.precedence() != i) {
                i3++
                continue
            }
            // the merged result takes this slot, so the same index is checked again
            try {
                // The merged node replaces both operands at i3, and i3 is not advanced, so the
                // next operator shifted into this slot is checked next.
                listApplyOperator = ArrayList<Node?>(ks.applyOperator(mcVar, null, list.get(i3), list.get(i3 + 1), false, if (Operator.implicitOperators().contains(mcVar)) this else null))
                list.removeAt(i3)
                list.removeAt(i3)
                list.add(i3, Arithmetic2.firstOfList(listApplyOperator as List<Node>?))
                list2.removeAt(i3)
                list3.removeAt(i3)
                // list3 keeps each surviving operator's original index, so errors can be recorded
                // against operandStates.
                i2--
            } catch (gb: CalcException) {
                list4.set(list3.get(i3), gb.payload)
                throw gb
            }
        }
        // Callers must pass a precedence that some operator in list2 has, so that at least one
        // merge assigns the result.
        return listApplyOperator!!
    }

    /**
     * Collapses each maximal run of implicit operators with collapseRange and leaves other
     * operators for reduceRun.
     */
    fun reduceSegments(ks: Calculator2, list: MutableList<Node?>, list2: MutableList<Operator>, list3: MutableList<Int>): MutableList<Node?> {
        var i: Int = list2.size
        var list4: MutableList<Node?>? = null
        var i2 = 0
        while (i2 < i) {
            val iSkipOperators: Int = skipOperators(list2, i2)
            // No implicit run starts here, so the scan moves on.
            if (iSkipOperators == i2) {
                i2++
                continue
            }
            val i3: Int = iSkipOperators - i2
            // A run of i3 operators spans i3+1 operands. These are replaced by the collapsed node
            // while the run's operators and indices are removed.
            list4 = collapseRange(ks, list, list2, i2, iSkipOperators)
            LocaleText.removeRange(list as MutableList<Any?>, i2, i2 + i3 + 1)
            list.add(i2, Arithmetic2.firstOfList(list4 as List<Node>?))
            LocaleText.removeRange(list2 as MutableList<Any?>, i2, i2 + i3)
            LocaleText.removeRange(list3 as MutableList<Any?>, i2, i2 + i3)
            i -= i3
        }
        return list4!!
    }

    /**
     * Evaluates by repeated passes at the highest precedence still present, using working copies
     * so this node's own lists stay unchanged.
     */
    fun reduceAll(ks: Calculator2, list: MutableList<Node?>) {
        val arrayList: MutableList<Operator> = ArrayList(this.operators)
        val jnVarMakeOperandStates: MutableList<ErrorCode> = makeOperandStates(arrayList.size)
        if (list.get(0) == null) {
            list.set(0, Arithmetic2.numberFromDecimal(BigDecimal.ZERO))
        }
        val arrayList2: MutableList<Int> = ArrayList<Int>()
        for (i in 0 until arrayList.size) {
            arrayList2.add(i)
        }
        // Operators are resolved up front because resolveOperator reads this node's lists, which
        // the working copy stops matching once merging starts.
        for (i2 in 0 until arrayList.size) {
            arrayList.set(i2, resolveOperator(i2))
        }
        var lFirstOfList: MutableList<Node?> = mutableListOf<Node?>(list.get(0)!!)
        try {
            while (list.size > 1) {
                val iMaxPrecedence: Int = maxPrecedence(arrayList)
                // The implicit-multiply level is handled by segment collapsing rather than a plain
                // left-to-right pass.
                if (iMaxPrecedence == Operator.IMPLICIT_MULTIPLY.precedence()) {
                    lFirstOfList = reduceSegments(ks, list, arrayList, arrayList2)
                } else {
                    lFirstOfList = reduceRun(ks, iMaxPrecedence, list, arrayList, arrayList2, jnVarMakeOperandStates)
                }
            }
        } catch (gb: CalcException) {
            History.snapshot()
            setOpen(false)
            setChildren(null)
            setNodeType(gb.payload)
            this.operandStates = jnVarMakeOperandStates
            return
        }
        History.snapshot()
        setChildren(lFirstOfList as List<Node>)
        setNodeType(ErrorCode.NONE)
        this.operandStates = jnVarMakeOperandStates
    }

    /**
     * Runs only while the node is open. It moves every operand, collects first children and
     * per-operand flags, stops on operand errors, then reduces and closes the node.
     */
    override fun applyMove(xmVar: ChildNode?) {
        if (!isOpen()) {
            return
        }
        val arrayList: MutableList<Node?> = ArrayList<Node?>()
        val listAnd: MutableList<Boolean> = ArrayList<Boolean>()
        var jnVar: ErrorCode = ErrorCode.NONE
        val iterator = this.operands.iterator()
        var hasError = false
        var index = 0
        var parenSeen = false
        var anyFlagged = false
        while (iterator.hasNext()) {
            var zAnd = true
            val pf = iterator.next()
            pf.applyMove(xmVar)
            History.snapshot()
            // An operand without a first child fails the node; the first such operand's node type
            // becomes the error.
            if (pf.getFirstChild() == null) {
                // an empty tail placeholder does not count as a failure
                if (!(Arithmetic2.isPlaceholderNode(pf) && (pf as Placeholder2).isTailOperator(false))) {
                    if (jnVar == ErrorCode.NONE) {
                        jnVar = pf.getNodeType()
                    }
                    hasError = true
                }
            }
            // Flags are computed only while AppSettings2 is active and no parenthesised operand
            // has yet been seen in the leading implicit run. Operands in that leading run are
            // never flagged.
            if (AppSettings2.isActive() && !parenSeen) {
                if (index == 0 || Operator.implicitOperators().contains(this.operators.get(index - 1))) {
                    if ((pf is OpNode && pf.getType() == Operator.PARENTHESES) || (pf is GroupNode && pf.getChild() is OpNode && (pf.getChild() as OpNode).getType() == Operator.PARENTHESES)) {
                        parenSeen = true
                    }
                    zAnd = false
                } else if ((index == this.operands.size - 1 || this.operators.get(index - 1).precedence() >= this.operators.get(index).precedence()) && Arithmetic2.hasNonNegativeCount(pf)) {
                    anyFlagged = true
                } else {
                    zAnd = false
                }
            } else {
                zAnd = false
            }
            listAnd.add(zAnd)
            val nodeFirstChild: Node? = pf.getFirstChild()
            // A flagged operand is passed through the root's substitute call with
            // Arithmetic2.getInfinityNode() before reduction.
            if (zAnd && nodeFirstChild != null) {
                arrayList.add(xmVar!!.root!!.substitute(nodeFirstChild, Arithmetic2.getInfinityNode()))
            } else {
                arrayList.add(pf.getFirstChild())
            }
            index++
        }
        History.snapshot()
        if (hasError) {
            setOpen(false)
            setChildren(null)
            setNodeType(jnVar)
            return
        }
        // Two operands joined by FUNCTION with a placeholder second operand take the first
        // operand's children directly, without reduction.
        if (this.operands.size == 2 && Arithmetic2.isPlaceholderNode(this.operands.get(1)) && this.operators.get(0) == Operator.FUNCTION) {
            setOpen(false)
            setChildren(this.operands.get(0).getChildren())
            setNodeType(ErrorCode.NONE)
            this.operandStates = makeOperandStates(this.operators.size)
            return
        }
        if (arrayList.size == 0) {
            Assert.fail("" + this + "" + arrayList)
        }
        // Any flagged operand selects the stack evaluator; otherwise precedence passes run.
        if (anyFlagged) {
            reduceFlagged(xmVar!!.root!!, arrayList, listAnd)
        } else {
            reduceAll(xmVar!!.root!!, arrayList)
        }
        setOpen(false)
    }

    /**
     * Returns 0 for an empty list or when no precedence is above 0.
     */
    fun maxPrecedence(list: MutableList<Operator>): Int {
        var i = 0
        for (mcVar in list) {
            val precedence: Int = mcVar.precedence()
            if (precedence > i) {
                i = precedence
            }
        }
        return i
    }

    /**
     * Returns the first index at or after i whose operator is not implicit; it equals i when
     * operator i is not implicit.
     */
    fun skipOperators(list: MutableList<Operator>, i: Int): Int {
        var i2: Int = i
        while (i2 < list.size && (list.get(i2) == Operator.IMPLICIT_MULTIPLY || list.get(i2) == Operator.IMPLICIT_ADD)) {
            i2++
        }
        return i2
    }

    /**
     * Structural match with another chain. Operators must be equal, except that an implicit
     * multiply/add mismatch is accepted when the next operands are both numbers. In that case this
     * side's number is copied and negated before comparison.
     */
    override fun canApply(pf: Node, ueVar: EqualityMode): Boolean {
        if (pf !is Compound) {
            // A non-chain is matched only when it is a number compared strictly, through
            // matchesEmpty.
            if (Arithmetic2.isNumberNode(pf) && ueVar == EqualityMode.STRICT) {
                return matchesEmpty(pf as Constant)
            }
            return false
        }
        if (childCount != pf.childCount) {
            return false
        }
        var zNegate = false
        for (i in 0 until childCount) {
            var nodeCopyNode: Node = getOperand(i)
            val nodeVar2: Node = pf.getOperand(i)
            if (zNegate) {
                if (Arithmetic2.isNumberNode(nodeCopyNode) && Arithmetic2.isNumberNode(nodeVar2)) {
                    nodeCopyNode = nodeCopyNode.copyNode(false)
                    zNegate = false
                    (nodeCopyNode as Constant).negate()
                } else {
                    return false
                }
            }
            if (nodeCopyNode.canApply(nodeVar2, ueVar)) {
                if (i < childCount - 1) {
                    val mcVar: Operator = getOperator(i)
                    val mcVar2: Operator = pf.getOperator(i)
                    if (mcVar != mcVar2) {
                        if ((mcVar != Operator.IMPLICIT_MULTIPLY || mcVar2 != Operator.IMPLICIT_ADD) && (mcVar != Operator.IMPLICIT_ADD || mcVar2 != Operator.IMPLICIT_MULTIPLY)) {
                            return false
                        }
                        zNegate = true
                    } else {
                        continue
                    }
                } else {
                    continue
                }
            } else {
                return false
            }
        }
        return true
    }

    /**
     * Reads operators, then operands, then states, mirroring writeState, with super state last.
     * Options must be non-null.
     */
    override fun readState(objectInputStream: ObjectInputStream, lcVar: StreamOptions?) {
        this.operators.clear()
        val i: Int = objectInputStream.readInt()
        for (i2 in 0 until i) {
            this.operators.add(i2, Operator.valueOf(objectInputStream.readUTF()))
            this.operandStates.add(i2, ErrorCode.NONE)
        }
        for (i3 in 0 until childCount) {
            removeOperand(0)
        }
        val i4: Int = objectInputStream.readInt()
        for (i5 in 0 until i4) {
            val pfVarReadNode: Node = Node.codec.readNode(objectInputStream, lcVar)!!
            this.operands.add(i5, pfVarReadNode)
            pfVarReadNode.setParent(this)
        }
        // Streams below major version 24 carry no states, so the NONE defaults added above remain.
        if (lcVar!!.isAtLeastMajor(24)) {
            this.operandStates.clear()
            val i6: Int = objectInputStream.readInt()
            for (i7 in 0 until i6) {
                this.operandStates.add(ErrorCode.valueOf(objectInputStream.readUTF()))
            }
        }
        super.readState(objectInputStream, lcVar)
    }

    /**
     * Stricter than canApply: operands must accept each other and operators must be identical,
     * with no implicit swap.
     */
    override fun canAccept(pf: Node): Boolean {
        if (pf !is Compound) {
            return false
        }
        if (childCount != pf.childCount) {
            return false
        }
        for (i in 0 until childCount) {
            if (!getOperand(i).canAccept((pf as Compound).getOperand(i))) {
                return false
            }
            if (i < childCount - 1 && getOperator(i) != (pf as Compound).getOperator(i)) {
                return false
            }
        }
        return true
    }

    /**
     * True only when this chain has no named variable, is in coefficient form, has a coefficient
     * strictly matching geVar and has an exponent strictly matching Arithmetic2.getZeroNodeAlt().
     */
    fun matchesEmpty(geVar: Constant): Boolean {
        if (Arithmetic2.hasVariableNamed(this)) {
            return false
        }
        if (!Arithmetic2.isCoefficientForm(this)) {
            return false
        }
        val pfVarCoefficientOf: Node = Arithmetic2.coefficientOf(this)
        val pfVarExponentOf: Node = Arithmetic2.exponentOf(this)
        return pfVarCoefficientOf.canApply(geVar, EqualityMode.STRICT) && pfVarExponentOf.canApply(Arithmetic2.getZeroNodeAlt(), EqualityMode.STRICT)
    }

    /**
     * Writes operator count and names, operand count and nodes, state count and names, then super
     * state; readState depends on this order.
     */
    override fun writeState(objectOutputStream: ObjectOutputStream) {
        val operatorCount: Int = getOperatorCount()
        objectOutputStream.writeInt(operatorCount)
        for (i in 0 until operatorCount) {
            objectOutputStream.writeUTF(getOperator(i).name)
        }
        val childCount: Int = this.childCount
        objectOutputStream.writeInt(childCount)
        for (i2 in 0 until childCount) {
            Node.codec.writeNode(getOperand(i2), objectOutputStream)
        }
        val size: Int = this.operandStates.size
        objectOutputStream.writeInt(size)
        for (i3 in 0 until size) {
            objectOutputStream.writeUTF(getOperandState(i3).name)
        }
        super.writeState(objectOutputStream)
    }

    /**
     * Constants and AND/OR nodes count as operands that a PAIR_CANDIDATE link can merge.
     */
    private fun isBoolLike(pf: Node): Boolean {
        return (pf is Constant) || ((pf is OpNode) && (pf.getType() == Operator.AND || pf.getType() == Operator.OR))
    }

    /**
     * Promotes each PAIR_CANDIDATE link between two bool-like operands to PAIR_MERGED. It returns
     * true if super reported a change or any link was promoted; the promotion also clears caches
     * through setOperator.
     */
    override fun hasWinningChild(): Boolean {
        var changed: Boolean = super.hasWinningChild()
        val last: Int = childCount - 1
        for (i in 0 until last) {
            if (getOperator(i) == Operator.PAIR_CANDIDATE) {
                val left: Node = getOperand(i)
                val right: Node = getOperand(i + 1)
                if (isBoolLike(left) && isBoolLike(right)) {
                    setOperator(i, Operator.PAIR_MERGED)
                    changed = true
                }
            }
        }
        return changed
    }

    /**
     * Delegates to the last operand, so an empty chain makes getChild(-1) throw.
     */
    override fun isTerminal(): Boolean {
            return getChild(childCount - 1).isTerminal
        }

    /**
     * Compares super state plus operands, operators and states, in that order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Compound) {
            return false
        }
        if (!super.equals(other)) {
            return false
        }
        if (this.operands != other.operands) {
            return false
        }
        if (this.operators != other.operators) {
            return false
        }
        return this.operandStates == other.operandStates
    }

    override fun toString(): String {
        var str: String = toStateString() + ExpressionNodeFactory.binarySequence + ""
        val childCount: Int = this.childCount
        val operatorCount: Int = getOperatorCount()
        // Covers extra operators when the operator count is not one less than the operand count.
        val iMax: Int = Math.max(childCount, operatorCount + 1)
        for (i in 0 until iMax) {
            if (i > 0) {
                str = "$str"
            }
            if (i < childCount) {
                str = str + getChild(i)
            } else {
                str = "$str"
            }
            if (i < iMax - 1) {
                str = "$str"
                if (i < operatorCount) {
                    str = str + getOperator(i).name
                } else {
                    str = "$str"
                }
            }
        }
        return str + ""
    }

    /**
     * Mixes operands, operators, states and the label with factor 31.
     */
    override fun hashCode(): Int {
        return ((this.operands.hashCode() * 31 + this.operators.hashCode()) * 31 + this.operandStates.hashCode()) * 31 + describe().hashCode()
    }

    /**
     * Always -1 for chains.
     */
    override val maxStatus: Int get() {
        return -1
    }
}

/**
 * Returns the live list, not a copy.
 */
fun Compound.getOperandStates(): MutableList<ErrorCode> = operandStates
