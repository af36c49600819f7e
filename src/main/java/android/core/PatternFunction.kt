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

    // The found pattern is a polynomial in the position ([page]): a sum of terms, each a coefficient times a power.

    /** The terms of the polynomial with the sign each is added with: the operands of its sum, or the page as one term. */
    private fun signedTerms(): List<Pair<Boolean, Node>> {
        val poly = page ?: return emptyList()
        if (poly is Compound) {
            val count = poly.getChildCount()
            val isSum = (0 until count - 1).all { poly.getOperator(it) == Operator.PLUS || poly.getOperator(it) == Operator.MINUS }
            if (isSum) return (0 until count).map { Pair(it > 0 && poly.getOperator(it - 1) == Operator.MINUS, poly.getOperand(it)) }
        }
        return listOf(Pair(false, poly))
    }

    /** The power of the position a term holds (its factor's exponent; none for a number). */
    private fun powerOf(term: Node): Int {
        if (ExpressionHelper.isCoefficientForm(term)) return ExpressionHelper.numericValue(ExpressionHelper.exponentOf(term)).toInt()
        if (ExpressionHelper.isNumberNode(term)) return 0
        if (term is GroupNode2 && term.mode == Operator.POWER && term.childCount == 2) return ExpressionHelper.numericValue(term.getChild(1)).toInt()
        return 1
    }

    /** The polynomial's degree: the highest power among its terms. */
    fun getDegree(): Int = signedTerms().maxOfOrNull { powerOf(it.second) } ?: 0

    /** The factor of the term of that power (without its coefficient); null where there is none. */
    fun getTerm(power: Int): Node? {
        val term = signedTerms().firstOrNull { powerOf(it.second) == power }?.second ?: return null
        return if (ExpressionHelper.isCoefficientForm(term)) term.getChild(1) else term
    }

    /** The coefficient of the term of that power, with the sign it is added with; null where there is none. */
    fun getCoefficient(power: Int): Node? {
        val (negative, term) = signedTerms().firstOrNull { powerOf(it.second) == power } ?: return null
        val value = when {
            ExpressionHelper.isCoefficientForm(term) -> ExpressionHelper.numericValue(ExpressionHelper.coefficientOf(term))
            ExpressionHelper.isNumberNode(term) -> ExpressionHelper.numericValue(term)
            else -> java.math.BigDecimal.ONE
        }
        return ExpressionHelper.numberFromDecimal(if (negative) value.negate() else value)
    }

    /** The number of values written before the pattern (the ones it was found from). */
    fun getOperandCount(): Int = activate() + 1
}
