/*
 * Inspects expression trees for variable nodes that isEmptyLiteral accepts, and for the segments a
 * Compound splits into at binary operators. A Compound's operators sit between its children, with
 * operator i between child i and child i+1, so n operators go with n+1 children.
 * markTokenBoundaries caches each segment's start and its first operator-node child in the tree's
 * own lists. findNextBoundary and findPreviousBoundary locate the segment edges around a child
 * that holds an empty descendant.
 */
package android.core

import java.math.BigDecimal

class ExpressionAnalyzer {
    /**
     * Runs under the tree's lock and only while hasValues() is false. values gets each segment's
     * first child index, and extraValues gets that segment's first operator-node child or -1, so
     * both lists grow in step. Example: with children c0..c2, operator 0 binary, operator 1 not,
     * and no operator-node children, the result is values [0, 1] and extraValues [-1, -1].
     */
    fun markTokenBoundaries(tree: Compound) {
        synchronized(tree) {
            if (!tree.hasValues()) {
                val breaks = tree.values
                val emptyLeaves = tree.extraValues
                val count = tree.operatorCount
                if (count == 0) {
                    breaks.add(0)
                    if (Arithmetic2.isOperatorNode(tree.getChild(0))) {
                        emptyLeaves.add(0)
                    } else {
                        emptyLeaves.add(-1)
                    }
                    return
                }
                var i: Int
                // A leading placeholder term is skipped, so the first segment starts at child 1.
                if (this.startsWithOperator(tree)) {
                    i = 1
                } else {
                    i = 0
                }
                breaks.add(i)
                var emptyBefore = false
                while (i < count) {
                    val op = tree.getOperator(i)
                    val binary = op
                    // Only the first operator-node child of a segment is recorded; emptyBefore
                    // means its entry is already in the list.
                    if (!emptyBefore && Arithmetic2.isOperatorNode(tree.getChild(i))) {
                        emptyLeaves.add(i)
                        emptyBefore = true
                    }
                    // A binary operator closes the segment: it adds -1 unless an entry was already
                    // recorded, then starts the next segment at i + 1.
                    if (Arithmetic2.isBinaryKind(binary)) {
                        if (!emptyBefore) {
                            emptyLeaves.add(-1)
                        } else {
                            emptyBefore = false
                        }
                        breaks.add(i + 1)
                    }
                    ++i
                }
                if (!emptyBefore) {
                    if (Arithmetic2.isOperatorNode(tree.getChild(count))) {
                        emptyLeaves.add(count)
                    } else {
                        emptyLeaves.add(-1)
                    }
                }
            }
        }
    }

    fun createEmptyExpression(): Node {
        return Calculator2.emptyNode()
    }

    fun containsEmptyNode(tree: Node?): Boolean {
        if (this.isEmptyLiteral(tree)) {
            return true
        }
        val numChildren = tree!!.childCount
        for (i in 0 until numChildren) {
            if (this.containsEmptyNode(tree.getChild(i))) {
                return true
            }
        }
        return false
    }

    /**
     * Creates Calculator2.current on first access when it is null, and returns that same instance
     * afterwards.
     */
    val sharedState: Calculator2
        get() {
            if (Calculator2.current == null) {
                Calculator2.current = Calculator2()
            }
            return Calculator2.current!!
        }

    /**
     * Checks only the direct children of a composite node, unlike the recursive searches.
     */
    fun containsEmptyLeaf(tree: Node): Boolean {
        if (!Arithmetic2.isCompositeNode(tree)) {
            return false
        }
        val childCount = tree.childCount
        for (i in 0 until childCount) {
            if (this.isEmptyLiteral(tree.getChild(i))) {
                return true
            }
        }
        return false
    }

    fun startsWithOperator(tree: Compound): Boolean {
        return tree.childCount > 0 && Arithmetic2.isPlaceholderNode(tree.getTerm(0))
    }

    fun createDefaultExpression(): Node {
        return Calculator2.defaultNode()
    }

    fun getZeroValue(): BigDecimal {
        return Calculator2.zeroValue
    }

    fun hasEmptyOperand(tree: Node): Boolean {
        if (this.isEmptyLiteral(tree)) {
            return true
        }
        val numChildren = tree.childCount
        for (i in 0 until numChildren) {
            if (this.hasEmptyOperand(tree.getChild(i))) {
                return true
            }
        }
        return false
    }

    fun hasEmptyItem(items: MutableList<out Node>): Boolean {
        for (trimSpaces in items) {
            if (this.hasEmptyOperand(trimSpaces as Node)) {
                return true
            }
        }
        return false
    }

    /**
     * Finds where the segment after an empty descendant ends. It scans from index, remembering the
     * last child that has one, until an operator in TERMINATORS. It then returns the index after
     * the first binary operator from there, or childCount if there is none; -1 passes through
     * unchanged. Example: four children, an empty descendant in child 1, no terminators and
     * operator 2 as the first binary one give 3.
     */
    fun findNextBoundary(tree: Compound, index: Int): Int {
        if (index == -1) {
            return -1
        }
        val length = tree.childCount
        var errorIndex = index
        for (i in index until length) {
            if (this.hasEmptyDescendant(tree.getChild(i))) {
                errorIndex = i
            }
            if (i < length - 1) {
                if (Constants.TERMINATORS.operators.contains(tree.getOperator(i))) {
                    break
                }
            }
        }
        for (i in errorIndex until length - 1) {
            val op = tree.getOperator(i)
            val binary = op
            if (Arithmetic2.isBinaryKind(binary)) {
                return i + 1
            }
        }
        return length
    }

    /**
     * Composite nodes that sharedState.countUses reports as used more than once, and single-term
     * nodes, are not searched, so an empty variable inside them is not reported.
     */
    fun hasEmptyDescendant(tree: Node?): Boolean {
        if (Arithmetic2.isVariableNode(tree)) {
            if ("" == (tree as OpNode).name) {
                return true
            }
        }
        if (Arithmetic2.isCompositeNode(tree) && this.sharedState.countUses(tree!!) > 1) {
            return false
        }
        if (Arithmetic2.isSingleTerm(tree)) {
            return false
        }
        val numChildren = tree!!.childCount
        for (i in 0 until numChildren) {
            if (this.hasEmptyDescendant(tree.getChild(i))) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the start of the segment holding the first child, from index on, that has an empty
     * descendant, or -1 if there is none. It walks back from that child to the nearest binary
     * operator before it, stopping at operator index. Finding none, or the child being index
     * itself, returns 0 rather than index. Example: index 0, child 3, operator 2 not binary and
     * operator 1 binary give 2.
     */
    fun findPreviousBoundary(tree: Compound, index: Int): Int {
        val length = tree.childCount
        var errorIndex = -1
        for (i in index until length) {
            if (this.hasEmptyDescendant(tree.getChild(i))) {
                errorIndex = i
                break
            }
        }
        if (errorIndex == -1) {
            return -1
        }
        var i = index + 1
        if (i <= errorIndex) {
            while (true) {
                val op = tree.getOperator(errorIndex - 1)
                val binary = op
                if (Arithmetic2.isBinaryKind(binary)) {
                    i = errorIndex
                    break
                }
                if (errorIndex == i) {
                    i = 0
                    break
                }
                --errorIndex
            }
        } else {
            i = 0
        }
        return i
    }

    /**
     * Does nothing on failure. On success, child 1 must be a variable or a placeholder, or
     * CalcException(INVALID_INPUT) is thrown; a variable supplies its name as the result text, and
     * the calculator is then marked changed.
     */
    fun applyResultValue(calc: Calculator2, expr: Node, success: Boolean) {
        if (success) {
            val valueNode = expr.getChild(1)
            if (!Arithmetic2.isVariableNode(valueNode) && !Arithmetic2.isPlaceholderNode(valueNode)) {
                throw CalcException(ErrorCode.INVALID_INPUT)
            }
            val resultText: String
            if (Arithmetic2.isPlaceholderNode(valueNode)) {
                resultText = ""
            } else {
                resultText = (valueNode as OpNode).name!!
            }
            calc.setResultText(resultText)
            calc.markChanged(true)
        }
    }

    /**
     * A PAIR node counts when both its first two children are placeholders, and it is not searched
     * further. A SINGLE node and its subtree never count, and any other node is searched
     * recursively.
     */
    fun hasPendingUnit2(root: Node?): Boolean {
        if (root is OpNode) {
            val type = root.type
            val name = type
            if (name == Constants.PAIR) {
                val oper = root.getChild(0)
                val right = root.getChild(1)
                return Arithmetic2.isPlaceholderNode(oper)
                        && Arithmetic2.isPlaceholderNode(right)
            }
            if (name == Constants.SINGLE) {
                return false
            }
        }
        val numChildren = root!!.childCount
        for (i in 0 until numChildren) {
            if (this.hasPendingUnit2(root.getChild(i))) {
                return true
            }
        }
        return false
    }

    fun hasPendingUnit(tree: Node?): Boolean {
        return this.hasPendingUnit2(tree)
    }

    /**
     * A null context falls back to Arithmetic.util.workContext; each call returns a new
     * Calculator2, not the shared one.
     */
    fun createFromContext(context: Arithmetic?): Calculator2 {
        val ev2 = context
            ?: Arithmetic.util.workContext
        return Calculator2(ev2)
    }

    fun isEmptyLiteral(n: Node?): Boolean {
        if (Arithmetic2.isVariableNode(n)) {
            val evar = n as OpNode
            if ("" == evar.name) {
                return true
            }
        }
        return false
    }
}
