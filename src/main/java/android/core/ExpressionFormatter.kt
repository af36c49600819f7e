package android.core

/**
 * Configures a calculator for variable input and handles the sign carried by an
 * expression whose last child is a placeholder with a preceding factor: the sign
 * is negative when the operator before that placeholder is `-`, else positive.
 */
class ExpressionFormatter {
    companion object {
        /**
         * The text [ExpressionView] labels a value with: the value written out as the formatter writes a node
         * ([Formatter2.formatAny]); the display mode, options and width the view passes choose nothing here.
         */
        fun format(node: Node, mode: EntryKind, options: FormatOptions?, maxWidth: Int): String =
            Formatter2.getInstance()!!.formatAny(node)
    }

    /**
     * Apply configuration.
     *
     * @param calc Target calculator.
     * @param node Input expression.
     * @param withInput Whether to set input text.
     */
fun configure(calc: Calculator2, node: Node, withInput: Boolean) {
        calc.setDisplayAngleUnit(AngleUnit.RADIANS)
        calc.setDisplayOptions(Options.DEFAULT)
        calc.setVerbose(true)
        calc.setCompact(true)
        calc.setCacheEnabled(false)

        if (withInput) {
            calc.setInputText(toText(node.getChild(0)))
        }
    }

    /**
     * Converts a variable node to text.
     */
    fun toText(node: Node?): String {
        if (node != null) {
            val arithmetic = Arithmetic2
            if (!arithmetic.isVariableNode(node)) {
                if (!arithmetic.isPlaceholderNode(node)) {
                    throw CalcException(ErrorCode.NOT_VARIABLE_NODE)
                }
            }
        }
        return if (node == null || Arithmetic2.isPlaceholderNode(node)) {
            ""
        } else {
            Arithmetic2.variableName(node)
        }
    }

    /**
     * Classifies the sign of [node] from the operator before its trailing placeholder.
     *
     * @param node Operand being displayed.
     * @return The [SignKind] of the operand.
     */
    fun classifySign(node: Node): SignKind
    {
        val arithmetic = Arithmetic2

        if (!arithmetic.isCompositeNode(node)) {
            return SignKind.NONE
        }

        var i = node.getChildCount()
        var last = node.getChild(i - 1)
        if (!arithmetic.isPlaceholderNode(last)) {
            return SignKind.NONE
        }

        if (!(last as Placeholder2).hasPrecedingFactor()) {
            return SignKind.NONE
        }

        var compound = node as Compound
        i -= 2
        if (compound.getOperator(i) == Operator.MINUS) {
            return SignKind.NEGATIVE
        }

        return SignKind.POSITIVE
    }

    /**
     * Strips the sign of [node] and appends the given sign as an operator followed by a placeholder.
     *
     * @param node Operand being displayed.
     * @param sign Sign to apply.
     * @return The resulting node.
     */
    fun applySign(node: Node, sign: SignKind): Node {
        var stripped = stripSign(node)
        if (sign == SignKind.POSITIVE) {
            stripped = Arithmetic2.buildOperatorNode(stripped, Operator.PLUS, Placeholder2())
        }
        if (sign == SignKind.NEGATIVE) {
            return Arithmetic2.buildOperatorNode(stripped, Operator.MINUS, Placeholder2())
        }
        return stripped
    }

    /**
     * Removes the trailing sign operator and placeholder from [node].
     *
     * @param node Operand being displayed.
     * @return The stripped expression, or the input unchanged when it has no sign.
     */
    fun stripSign(node: Node): Node
    {
        if (classifySign(node) == SignKind.NONE) {
            return node
        }

        var compound = node.copyNode(true) as Compound
        val count = compound.getOperatorCount()
        compound.removeOperatorAt(count - 1)
        compound.removeOperand(count)

        if (compound.getChildCount() == 1) {
            val first = compound.getChild(0)
            compound.removeOperand(0)
            return first
        }
        return compound
    }
}
