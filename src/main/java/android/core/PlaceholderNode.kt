/*
 * Stands for an empty slot in a GameNode expression tree. It has no children, rejects insertion,
 * and only accepts or applies to other PlaceholderNodes. Most members read the parent: a
 * FormulaChain's operators, a GroupNode2's prefix operator, a CellGrid's columns, or a power or
 * multiply ancestor. From these they decide whether the slot stands where a value is expected.
 * Those checks feed isValueLike, which applyMove uses to fill the slot with zero or mark it
 * invalid. They also feed needsBracketing, which blocks status 1 and decides isOneTerminal and
 * therefore maxStatus. Assigning a parent always reopens the slot.
 */
package android.core

import cz.syredex.utils.remoteString

import java.io.Serializable
import java.math.BigDecimal

class PlaceholderNode : GameNode, Serializable {

    /**
     * Always set to ExpressionNodeFactory.empty; describe and toString return it.
     */
    private val label2: String
    /**
     * Backing field for the parent property, whose setter also sets isOpen to true.
     */
    private var parent2: GameNode? = null

    constructor() {
        this.label2 = ExpressionNodeFactory.empty
        // Goes through the parent setter, so a new slot starts detached and open.
        setParent(null)
    }

    override fun copyNode(cloneChildren: Boolean, cloneState: Boolean): GameNode {
        return PlaceholderNode(this, cloneChildren, cloneState)
    }

    /**
     * Whatever the source's parent, the copy starts detached and open.
     */
    constructor(source: PlaceholderNode?, cloneChildren: Boolean, cloneState: Boolean) : super(source, cloneChildren, cloneState) {
        this.label2 = ExpressionNodeFactory.empty
        setParent(null)
    }

    /**
     * Walks from this node up to the root, with curr one level behind node. Returns false if the
     * path is not the last child of a composite level, passes an expanded group, or passes an
     * operator or special node. Reaching the root returns true.
     */
    fun isClosedAtEnd(): Boolean {
        var node: GameNode? = this
        var curr: GameNode? = this
        while (node != null) {
            if (ExpressionHelper.isCompositeNode(node)) {
                // curr is the child of node that the walk came up from.
                if (node.indexOfChild(curr!!) < node.childCount - 1) {
                    return false
                }
            } else if (ExpressionHelper.isGroupNode(node)) {
                if ((node as GroupNode).isExpanded) {
                    return false
                }
            } else if (ExpressionHelper.isOperatorNode(node)) {
                return false
            } else if (ExpressionHelper.isSpecialNode(node)) {
                return false
            }
            val parent = node.parent
            curr = node
            node = parent
        }
        return true
    }

    /**
     * True only when the slot sits strictly between two children of a chain and the operators on
     * both sides are PLUS or MINUS. Example: children a, slot, b with operators PLUS and MINUS
     * gives index 1, checks operators 0 and 1, and returns true. First or last position returns
     * false.
     */
    fun hasBinaryNeighbors(): Boolean {
        if (!ExpressionHelper.isCompositeNode(this.parent)) {
            return false
        }
        val parentNode = this.parent
        val chain = parentNode as FormulaChain?
        val index: Int = chain!!.indexOfChild(this)
        if (index != 0 && index != chain.childCount - 1) {
            val before = chain.getOperator(index - 1)
            val plus = Operator.PLUS
            if (before != plus && before != Operator.MINUS) {
                return false
            }
            val after = chain.getOperator(index)
            return after == plus || after == Operator.MINUS
        }
        return false
    }

    /**
     * A value-like slot becomes EMPTY with a single zero child; any other slot loses its children
     * and becomes INVALID. Both cases close the slot.
     */
    override fun applyMove(move: ChildNode?) {
        if (this.isValueLike) {
            this.children = ExpressionHelper.singletonList(ExpressionHelper.numberFromDecimal(BigDecimal.ZERO)).toMutableList()
            this.nodeType = ErrorCode2.EMPTY
        } else {
            this.children = null
            this.nodeType = ErrorCode2.INVALID
        }
        this.isOpen = false
    }

    /**
     * Uses isTailOperator(false), the factorial case, where needsBracketing uses the binary case.
     */
    val isPlaceholderLike: Boolean
        get() = this.isUnaryPrefix || isTailOperator(false) || hasPrecedingFactor() || hasBinaryNeighbors() || isSingleItem

    /**
     * True in two cases: the slot is the first child and operator 0 is PLUS or MINUS, or a binary
     * operator sits at index-1 and PLUS or MINUS at index. Example: index 2 with MULTIPLY then
     * MINUS needs at least 3 operators and returns true.
     */
    val isUnaryPrefix: Boolean
        get() {
            if (!ExpressionHelper.isCompositeNode(this.parent)) {
                return false
            }
            val parentNode = this.parent
            val chain = parentNode as FormulaChain?
            val index: Int = chain!!.indexOfChild(this)
            val operatorCount: Int = chain.getOperatorCount()
            if (index == 0 && operatorCount >= 1 && (chain.getOperator(0) == Operator.PLUS || chain
                    .getOperator(
                        0
                    ) == Operator.MINUS)
            ) {
                return true
            }
            return index > 0 && operatorCount >= index + 1 && Operator.binaryOperators()
                .contains(
                    chain.getOperator(index - 1)
                ) && (chain.getOperator(index) == Operator.PLUS || chain.getOperator(
                    index
                ) == Operator.MINUS)
        }

    /**
     * Requires the slot to be the last of at least 2 chain children. For 3 children it reads
     * operator 1: with afterBinary that operator must be binary; without it, the operator must be
     * FACTORIAL.
     */
    fun isTailOperator(afterBinary: Boolean): Boolean {
        if (!ExpressionHelper.isCompositeNode(this.parent)) {
            return false
        }
        val parentNode = this.parent
        val chain = parentNode as FormulaChain?
        val countNode = this.parent
        val childCount = countNode!!.childCount
        if (childCount < 2) {
            return false
        }
        val indexNode = this.parent
        if (indexNode!!.indexOfChild(this) != childCount - 1) {
            return false
        }
        val oper = chain!!.getOperator(childCount - 2)
        if (afterBinary && !Operator.binaryOperators().contains(oper)) {
            return false
        }
        return afterBinary || oper == Operator.FACTORIAL
    }

    /**
     * True when the parent has a POWER operator, is not marked, and the slot is at child index 1
     * or later.
     */
    private val isSingleItem: Boolean
        get() {
            if (!ExpressionHelper.hasOperatorType(this.parent, Operator.POWER)) {
                return false
            }
            val parentNode = this.parent
            return if (parentNode!!.isMarked) {
                false
            } else getParent()!!.indexOfChild(this) >= 1
        }

    /**
     * A leaf has childCount 0, so no index is valid and the call always fails.
     */
    override fun getChild(index: Int): GameNode {
        Preconditions.failEmpty()
        return null!!
    }

    override val childCount: Int get() {
        return 0
    }

    override val isZeroTerminal: Boolean get() {
        return true
    }

    /**
     * 1 when the slot is one-terminal, else 0; isTerminal compares status with this value.
     */
    override val maxStatus: Int get() {
        return if (isOneTerminal()) 1 else 0
    }

    override var parent: GameNode?
        get() = this.parent2
        set(node) {
        this.parent2 = node
        this.isOpen = true
    }

    override fun canAccept(expressionNode: GameNode): Boolean {
        return expressionNode is PlaceholderNode
    }

    /**
     * Inside a CellGrid that has an extra column, only the last column counts. Inside an operator
     * group, the slot counts only as the last child of a prefix operator at an index of at least
     * minOperands. Example: minOperands 1 and 2 children puts the slot at index 1, which returns
     * true.
     */
    override fun isPlaceholder(): Boolean {
        if (ExpressionHelper.isSpecialNode(this.parent)) {
            val grid = this.parent as CellGrid
            if (!grid.hasExtra) {
                return false
            }
            return if (grid.columnOf(this) == grid.getColumnCount() - 1) {
                true
            } else {
                false
            }
        } else if (!ExpressionHelper.isOperatorNode(this.parent)) {
            return false
        } else {
            val parentNode = this.parent
            val group = parentNode as GroupNode2?
            val operator: Operator = group!!.getType()
            if (operator.isPrefix() && group.indexOfChild(this) >= operator.minOperands() && group.indexOfChild(
                    this
                ) == group.childCount - 1
            ) {
                return true
            }
            return false
        }
    }

    override fun canApply(expressionNode: GameNode, mode: CompareMode): Boolean {
        return expressionNode is PlaceholderNode
    }

    override fun describe(): String {
        return this.label2
    }

    /**
     * True when the parent chain is child 1 of a MULTIPLY grandparent, has at least 2 children,
     * the slot is last, and the operator before it is PLUS or MINUS.
     */
    fun hasPrecedingFactor(): Boolean {
        if (!ExpressionHelper.isCompositeNode(this.parent)) {
            return false
        }
        val parentNode = this.parent
        val grandParent = parentNode!!.parent
        if (!ExpressionHelper.hasOperatorType(grandParent, Operator.MULTIPLY)) {
            return false
        }
        if (grandParent!!.indexOfChild(this.parent!!) != 1) {
            return false
        }
        val chainNode = this.parent
        val chain = chainNode as FormulaChain?
        val countNode = this.parent
        val childCount = countNode!!.childCount
        if (childCount < 2) {
            return false
        }
        val indexNode = this.parent
        if (indexNode!!.indexOfChild(this) != childCount - 1) {
            return false
        }
        val operator = chain!!.getOperator(childCount - 2)
        return operator == Operator.PLUS || operator == Operator.MINUS
    }

    /**
     * Wins only for an answer on this node at the position given by isOneTerminal: 1 if
     * one-terminal, else 0.
     */
    override fun isOneWinFor(answer: Answer): Boolean {
        if (answer.node != this) {
            return false
        }
        if (answer.position == (if (isOneTerminal()) 1 else 0)) {
            return true
        }
        return false
    }

    /**
     * A detached slot always counts as value-like; otherwise any of the positional checks makes it
     * so.
     */
    val isValueLike: Boolean
        get() {
            if (this.parent == null) {
                return true
            }
            if (this.isUnaryPrefix) {
                return true
            }
            if (hasPrecedingFactor()) {
                return true
            }
            if (hasBinaryNeighbors()) {
                return true
            }
            if (this.isSingleItem) {
                return true
            }
            return false
        }

    override fun isTerminal(): Boolean {
        return this.status == getMaxStatus()
    }

    /**
     * One-terminal only when the advanced setting is off and no bracketing is needed.
     */
    override val isOneTerminal: Boolean get() {
        if (!AppSettings2.instance.isAdvanced && !needsBracketing()) {
            return true
        }
        return false
    }

    /**
     * Three parent cases exempt the slot: a collapsible parent with more than 1 child, a
     * single-child chain under a collapsible grandparent with more than 1 child, and a special
     * parent. Otherwise any positional check requires bracketing.
     */
    fun needsBracketing(): Boolean {
        if (this.parent != null) {
            if (ExpressionHelper.isCollapsibleNode(this.parent) && this.parent!!.childCount > 1) {
                return false
            }
            if (ExpressionHelper.isCompositeNode(this.parent) && this.parent!!.childCount == 1 && ExpressionHelper
                    .isCollapsibleNode(
                        this.parent!!.parent
                    ) && this.parent!!.parent!!.childCount > 1
            ) {
                return false
            }
            if (ExpressionHelper.isSpecialNode(this.parent)) {
                return false
            }
        }
        return isClosedAtEnd() || isUnaryPrefix || isPlaceholder() || isTailOperator(true) || hasPrecedingFactor() || hasBinaryNeighbors() || isSingleItem
    }

    override fun setStatus(i: Int) {
        // Example: setStatus(1) on a slot that needs bracketing stores 0; every other value passes
        // through unchanged.
        super.setStatus(if (i == 1 && needsBracketing()) 0 else i)
    }

    /**
     * A win needs the node marked and its status at 1 if one-terminal, else 0.
     */
    override fun isWonBySecond(): Boolean {
        if (!isMarked) {
            return false
        }
        return status == (if (isOneTerminal()) 1 else 0)
    }

    override fun equals(other: Any?): Boolean {
        // Objects of a different runtime class are never equal, even subclasses.
        return this === other || other != null && javaClass === other.javaClass && super.equals(other)
    }

    override fun toString(): String {
        return toStateString() + ExpressionNodeFactory.empty
    }

    /**
     * Insertion into a leaf always fails.
     */
    override fun insertChild(index: Int, child: GameNode) {
        Preconditions.fail(remoteString(""))
    }

    companion object
}
