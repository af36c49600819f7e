/*
 * Recursively rebuilds an expression tree into a form the Calculator2 evaluator can use, choosing
 * a converter for each node kind in convert. Cell references are replaced by their resolved
 * values, and most converters reject leftover placeholders with CalcException(INVALID). Operation
 * modes are rewritten into UNARY or BINARY form with a fixed extra operand. The flags exactMode,
 * simplify, allowLiterals and negated must be set before convertExpression is called, because they
 * choose how token sequences, numbers, placeholders and subtraction are converted. The companion
 * object holds a standalone string unscrambler.
 */
package android.core

import java.math.BigDecimal

class Lookup(evaluator: Calculator2) {
    @JvmField
    var evaluator: Calculator2
    @JvmField
    var allowLiterals = false
    var simplify: Boolean = false
    var exactMode: Boolean = false
    var negated = true

    /**
     * Kotlin already generates a JVM setter named setNegated for the negated property, so this
     * function is given a different JVM name to avoid a signature clash.
     */
    @JvmName("assignNegated")
    fun setNegated(value: Boolean) {
        negated = value
    }

    init {
        this.evaluator = evaluator
    }

    /**
     * In exactMode, each group of tokens between separators is folded into a single term. Numeric
     * factors go into the fraction: the numerator for the first operand of a group, and the
     * denominator for later ones. Other operands are combined through evaluator.reduceStep. The
     * finished terms are joined with the separator operator that ended the previous group.
     */
    private fun convertTokens(compound: Compound): Node {
        val nodeCount: Int = compound.childCount
        var combined: Node? = null
        if (this.exactMode) {
            var myMode: MathMode? = null
            val fraction: Degree = Degree(BigDecimal.ONE, BigDecimal.ONE)
            var term: Term = Term(Node(Arithmetic2.trueNode), 0)
            var isOperand: Boolean = true
            var i: Int = 0
            while (i < nodeCount) {
                var operand: Node = compound.getOperand(i)
                // A placeholder followed by MIXED is skipped. The next operand is converted
                // instead, and the fraction numerator is reset to SpecialNode.yBound.
                if (Arithmetic2.isPlaceholderNode(operand) && isOperand && i < nodeCount - 1 && compound.getOperator(
                        i
                    ) === MathMode.MIXED
                ) {
                    operand = compound.getOperand(++i)
                    fraction.numerator = SpecialNode.yBound
                    fraction.denominator = BigDecimal.ONE
                }
                val child: Node = convert(operand)
                if (Arithmetic2.isPlaceholderNode(child)) {
                    if (!(child as Placeholder).isValueLike) {
                        throw CalcException(ErrorCode.INVALID)
                    }
                }
                if (Arithmetic2.isNumberNode(child)) {
                    if (i == 0 || MathMode.separators()
                            .contains(
                                compound.getOperator(i - 1)
                            ) || compound.getOperator(i - 1) === MathMode.START
                    ) {
                        fraction.numerator = evaluator.arithmetic
                            .multiplyValues(fraction.numerator, Arithmetic2.numericValue(child))
                    } else {
                        fraction.denominator = evaluator.arithmetic
                            .multiplyValues(fraction.denominator, Arithmetic2.numericValue(child))
                    }
                } else {
                    // The operator before this operand decides the reduction, with IMPLICIT
                    // treated as START, and reduceStep's flag is true for anything other than ADD.
                    var prevMode: MathMode = if (i > 0) compound.getOperator(i - 1) else MathMode.START
                    if (prevMode === MathMode.IMPLICIT) {
                        prevMode = MathMode.START
                    }
                    var childNode: Node = child
                    // Non-operator children are wrapped as UNARY nodes because reduceStep takes an
                    // OpNode.
                    if (!Arithmetic2.isOperatorNode(child)) {
                        childNode = Arithmetic2.operatorNode(
                            MathMode.UNARY, child,
                            Node(Arithmetic2.trueNode)
                        )
                    }
                    term = evaluator.reduceStep(
                        term,
                        prevMode !== MathMode.ADD, childNode as OpNode
                    )
                }
                // A group ends at the last operand or at a separator. The term is then folded with
                // the accumulated fraction and appended to combined, and the state is reset for
                // the next group.
                if (i == nodeCount - 1 || MathMode.separators().contains(compound.getOperator(i))) {
                    isOperand = true
                    term = evaluator.foldTerm(term, fraction)
                    if (combined != null) {
                        // myMode holds the separator that ended the previous group, which was set
                        // at that group's end before combined became non-null.
                        combined = Arithmetic2.buildOperatorNode(combined, myMode!!, term.node)
                    } else {
                        combined = term.node
                    }
                    if (i < nodeCount - 1) {
                        myMode = compound.getOperator(i)
                        fraction.numerator = BigDecimal.ONE
                        fraction.denominator = BigDecimal.ONE
                        term = Term(Node(Arithmetic2.trueNode), 0)
                    }
                } else {
                    isOperand = false
                }
                i++
            }
            return combined!!
        }
        // Without exactMode the sequence is copied one to one. Each operand is converted and each
        // operator kept, except IMPLICIT, which becomes START.
        val outExpr: Compound = Compound()
        var i: Int = 0
        while (i < nodeCount) {
            val child: Node = convert(compound.getOperand(i))
            if (Arithmetic2.isPlaceholderNode(child)) {
                if (!(child as Placeholder).isValueLike) {
                    throw CalcException(ErrorCode.INVALID)
                }
            }
            outExpr.addOperand(child)
            if (i < nodeCount - 1) {
                var operator: MathMode = compound.getOperator(i)
                if (operator === MathMode.IMPLICIT) {
                    operator = MathMode.START
                }
                outExpr.addOperator(operator)
            }
            i++
        }
        return outExpr
    }

    /**
     * With a buffer, the constant is parsed according to its type by the default DecimalFormatter
     * bound to the evaluator. Otherwise the constant itself is copied. When simplify is set, a
     * numeric result is rewrapped through evaluator.wrapNode.
     */
    private fun convertFunction(func: Constant): Node {
        val instance: DecimalFormatter = DecimalFormatter.Companion
            .withKey(DecimalFormatter.Companion.default, evaluator)
        val buffer = func.buffer
        if (buffer != null) {
            var result: Node = instance.parseByMode(func.type!!, buffer)
            if (simplify) {
                if (Arithmetic2.isNumberNode(result)) {
                    result = evaluator.wrapNode(Arithmetic2.numericValue(result), false, false)
                }
            }
            return result
        } else {
            if (simplify) {
                return evaluator.wrapNode(Arithmetic2.numericValue(func), false, false)
            }
            return Node(func, false)
        }
    }

    /**
     * Builds a new grid of the same row and column count, converting every cell in row-major
     * order. Any cell that converts to a placeholder is rejected. The source grid's extraNode is
     * then passed to onChildChanged on the copy.
     */
    private fun convertGrid(grid: Group): Node {
        val valCount: Int = grid.getRowCount()
        val columns: Int = grid.getColumnCount(false)
        val output: Group = Group()
        output.resize(valCount, columns)
        var y: Int = 0
        while (y < valCount) {
            var x: Int = 0
            while (x < columns) {
                val child: Node = convert(grid.getCell(y, x))
                if (Arithmetic2.isPlaceholderNode(child)) {
                    throw CalcException(ErrorCode.INVALID)
                }
                output.setCell(y, x, child)
                x++
            }
            y++
        }
        output.onChildChanged(grid.extraNode)
        return output
    }

    /**
     * Placeholders survive conversion only when allowLiterals is set, and are otherwise rejected.
     */
    private fun convertNumber(placeholder: Placeholder): Node {
        if (allowLiterals) {
            return Node(placeholder, false)
        }
        throw CalcException(ErrorCode.INVALID)
    }

    private fun convertUnary(group: GroupNode): Node {
        val result: Node = convert(group.getChild())
        if (Arithmetic2.isPlaceholderNode(result)) {
            throw CalcException(ErrorCode.INVALID)
        }
        // The converted child becomes a UNARY operator whose second operand is a trueNode
        // constant.
        return Arithmetic2.operatorNode(MathMode.UNARY, result, Node(Arithmetic2.trueNode, false))
    }

    /**
     * The children are converted first. Prefix modes then get a constant appended at the end and
     * become UNARY, and suffix modes get one inserted at the front and become BINARY. NEG variants
     * use tenNode and RECIP variants use zeroNode.
     */
    private fun convertOperation(operation: OpNode): Node {
        val output: OpNode = OpNode()
        output.name = operation.name
        var nodeCount: Int
        var i: Int = 0
        nodeCount = operation.childCount
        var myMode: MathMode? = operation.mode
        while (i < nodeCount) {
            val child: Node = convert(operation.getChild(i))
            if (Arithmetic2.isPlaceholderNode(child)) {
                throw CalcException(ErrorCode.INVALID)
            }
            output.insertChild(i, child)
            i++
        }
        if (myMode === MathMode.PREFIX_NEG) {
            myMode = MathMode.UNARY
            output.insertChild(nodeCount, Node(Arithmetic2.tenNode, false))
        } else if (myMode === MathMode.PREFIX_RECIP) {
            myMode = MathMode.UNARY
            output.insertChild(nodeCount, Node(Arithmetic2.zeroNode, false))
        } else if (myMode === MathMode.SUFFIX_NEG) {
            myMode = MathMode.BINARY
            output.insertChild(0, Node(Arithmetic2.tenNode, false))
        } else if (myMode === MathMode.SUFFIX_RECIP) {
            myMode = MathMode.BINARY
            output.insertChild(0, Node(Arithmetic2.zeroNode, false))
        } else if (myMode === MathMode.SUBTRACT) {
            var a: Node = output.getChild(0)
            var b: Node = output.getChild(1)
            if (negated) {
                a = Arithmetic2.negativeOperator(a)
            } else {
                b = Arithmetic2.negativeOperator(b)
            }
            val result: Node = Arithmetic2.buildOperatorNode(a, MathMode.ADD, b)
            if (negated) {
                return Arithmetic2.negativeOperator(result)
            }
            return result
        }
        output.setModeQuiet(myMode!!)
        return output
    }

    /**
     * Converts the expression, replacing symbol references with their values.
     *
     * @param expression The expression to convert.
     * @return The converted expression.
     */
    fun convertExpression(expression: Node): Node {
        return convert(expression)
    }

    /**
     * The order of the checks decides which converter a node gets if it matches more than one
     * kind.
     */
    private fun convert(n: Node?): Node {
        if (Arithmetic2.isNumberNode(n)) {
            return convertFunction(n as Constant)
        } else if (Arithmetic2.isCompositeNode(n)) {
            return convertTokens(n as Compound)
        } else if (Arithmetic2.isDerivedNode(n)) {
            return convertSymbol(n as CellReference)
        } else if (Arithmetic2.isSpecialNode(n)) {
            return convertGrid(n as Group)
        } else if (Arithmetic2.isOperatorNode(n)) {
            return convertOperation(n as OpNode)
        } else if (Arithmetic2.isPlaceholderNode(n)) {
            return convertNumber(n as Placeholder)
        } else if (Arithmetic2.isUnaryNode(n)) {
            return convertUnary(n as GroupNode)
        } else if (Arithmetic2.isListNode(n)) {
            return convertList(n as CompoundExpression)
        } else {
            Assert.fail("" + n)
        }
        // If Assert.fail returns, null!! throws a NullPointerException, so an unmatched node never
        // produces a result.
        return null!!
    }

    /**
     * Converts every child in order into a new list without placeholder checks, so a placeholder
     * is rejected only by convertNumber.
     */
    private fun convertList(list: CompoundExpression): Node {
        val output: CompoundExpression = CompoundExpression()
        for (child in list.children!!) {
            output.addChild(convert(child))
        }
        return output
    }

    /**
     * Returns the value that the referenced symbol resolves to.
     */
    private fun convertSymbol(reference: CellReference): Node {
        return reference.resolveValue(evaluator)!!
    }

    companion object {
        @JvmStatic
        fun decode(value: Any): String = unscrambleString(value)

        /**
         * Decodes a string whose characters are XOR-ed with two alternating keys.
         */
        @JvmStatic
        fun unscrambleString(value: Any): String {
            val keyCharset: String = value as String
            val buffer: CharArray = CharArray(keyCharset.length)
            var t: Int = keyCharset.length - 1
            while (t >= 0) {
                buffer[t] = (keyCharset.get(t).code xor 0x11).toChar()
                if (--t < 0) {
                    break
                }
                buffer[t] = (keyCharset.get(t).code xor 0x43).toChar()
                t--
            }
            return String(buffer)
        }
    }
}
