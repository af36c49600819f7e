package android.core

import java.math.BigDecimal

/**
 * Converts nodes to numeric values or strings and checks numeric bounds.
 */
class NumberConverter2 {
    fun parseDouble(
        calculator: Calculator2,
        node: Node
    ): Double? {
        val math = Arithmetic2.instance
        return when {
            math.isPlainExpression(node) -> {
                val calculation = calculator.copy()
                calculation.setLexer(SimpleLexer.EVALUATION)
                val rv = calculation.evaluate(node, true)
                if (math.isNumberNode(rv)) math.numericValue(rv).toDouble() else null
            }
            math.isPositiveInfinity(node) -> kotlin.Double.POSITIVE_INFINITY
            math.isNegativeInfinity(node) -> kotlin.Double.NEGATIVE_INFINITY
            else -> null
        }
    }

    /** The node's value as a double; null where it is no number. */
    fun evaluate(calculator: Calculator2, node: Node): Double? = parseDouble(calculator, node)

    fun toStringValue(node: Node?): String {
        if (node != null) {
            val math = Arithmetic2.instance
            // Allowed types of nodes
            if (!math.isVariableNode(node) && !math.isPlaceholderNode(node))
                throw CalcException(ErrorCode.INVALID_NODE)
        }

        // Placeholders give an empty string
        return if (node != null && !Arithmetic2.instance.isPlaceholderNode(node))
            (node as OpNode).name!!
        else
            ""
    }

    fun configure(calculator: Calculator2, node: Node, resetAccuracy: Boolean) {
        calculator.setLexer(SimpleLexer.DISPLAY)
        calculator.setActions(DocumentActions.STANDARD)

        calculator.setFormatted(true)
        calculator.setHighlighted(true)
        calculator.setGrouped(true)
        val policy = DefaultPolicy.STANDARD
        calculator.setInputPolicy(policy)
        calculator.setOutputPolicy(policy)
        calculator.setEditable(false)

        if (resetAccuracy)
            calculator.setAccuracyName(toStringValue(node.getChild(3)))
    }

    fun isBetween(
        node: Node?,
        lower: BigDecimal,
        upper: BigDecimal
    ): Boolean {
        if (node != null && Arithmetic2.instance.isNumberNode(node)) {
            val value = Arithmetic2.instance.numericValue(node)
            return Arithmetic.util.isValid(value) && value >= lower && value <= upper
        }
        return false
    }

    /**
     * Checks that the node is a number between the lower limit and the exponent limit.
     */
    fun isWithinBounds(node: Node?) =
            isBetween(node, Arithmetic.util.lowerLimit(), DecimalMath.getExponentLimit())

    // the rule checks call the converter's tests in the static form, the converter first
    companion object {
        @JvmStatic
        fun checkWithinBounds(converter: NumberConverter2, node: Node?): Boolean = converter.isWithinBounds(node)

        @JvmStatic
        fun isBetween(converter: NumberConverter2, node: Node?): Boolean = converter.isWithinBounds(node)

        /** Whether [node] reads as a number (under the default request). */
        @JvmStatic
        fun parseDouble(converter: NumberConverter2, node: Node?): Boolean =
            node != null && converter.parseDouble(Evaluator.DEFAULT, node) != null

        /** Whether [node] reads as a number under [request]. */
        fun parseDouble(request: Calculator2, node: Node?): Boolean =
            node != null && DecimalMath.EMPTY_LISTENER.parseDouble(request, node) != null
    }

}
