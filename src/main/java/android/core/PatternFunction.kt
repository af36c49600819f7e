package android.core

class PatternFunction(node: Node, dir: Direction, state: State) :
    SelectionCursor(node, dir, Ordering.DEFAULT, false, state) {
    val canReplay: Boolean
        get() = false

    override fun buildPage(): Node {
        val _activate = activate()
        val buildPrefix = buildPrefix(_activate)
        val create = Calculator2.create(this.request)
        val history = History(create, buildPrefix, null)
        history.setCalculator(create)
        val anyValue = ExpressionHelper.firstOfList(history.getPageList())!!
        history.setNode(getItemAfter(_activate))
        return create.combine(
                anyValue, ExpressionHelper.firstOfList(history.getPageList())!!)
    }

    /**
     * Looks for an operand that is an operator node in pattern mode and follows a join
     * operator. Returns the index of that operator if found, otherwise -1.
     */
    fun activate(): Int {
        val node2 = this.node as Compound
        val count: Int = node2.getChildCount()
        var i = 1
        while (i < count) {
            val op: Operator = node2.getOperator(i - 1)
            val isJoin: Boolean = op === Operator.JOIN || op === Operator.JOIN_IMPLICIT
            val pattern = node2.getOperand(i)
            if (isJoin && ExpressionHelper.isOperatorNode(pattern) &&
                    (pattern as OpNode).getMode() === Operator.PATTERN) {
                return i - 1
            }
            i++
        }
        return -1
    }

    /**
     * Returns true if any operand before the start index is a plain expression.
     */
    fun anyMatches(node: Compound, start: Int): Boolean {
        for (i in 0..<start) {
            if (ExpressionHelper.isPlainExpression(node.getOperand(i))) return true
        }
        return false
    }

    /**
     * Copies the operands and operators up to the end index. Placeholder operands are
     * replaced by a zero node.
     */
    fun buildPrefix(endIndex: Int): Node {
        val node2 = this.node as Compound
        if (endIndex == 0) {
            return node2.getChild(endIndex).copyNode(false)
        }
        val node = Compound()
        var index = 0
        while (index <= endIndex) {
            val operand = node2.getOperand(index)
            if (ExpressionHelper.isPlaceholderNode(operand)) {
                node.addOperand(
                        ExpressionHelper.getZeroNodeAlt().copyNode(false)
                )
            } else {
                node.addOperand(operand.copyNode(false))
            }
            if (index > 0) {
                node.addOperator(node2.getOperator(index - 1))
            }
            index++
        }
        return node
    }

    override fun getResultKind(): EvalMode = EvalMode.DEFAULT

    /**
     * Ready when moving forward on a composite node that has a pattern operand and no plain
     * expression among the operands before the one following the pattern.
     */
    override fun computeReady(): Boolean {
        if (this.direction != Direction.ADVANCE) {
            return false
        }
        val node: Node = this.node
        if ((node.getFirstChild() == null) ||
                !ExpressionHelper.isCompositeNode(node)) {
            return false
        }
        val index = activate()
        if (index == -1) {
            return false
        }
        return !anyMatches(node as Compound, index + 2)
    }

    override fun parseActions(text: String?): Array<Option> {
        return arrayOf(Option.PRIMARY, Option.SECONDARY, Option.DEFAULT)
    }

    fun getItemAfter(index: Int): Node {
        return (this.node as Compound).getChild(index + 1).copyNode(false)
    }
}
