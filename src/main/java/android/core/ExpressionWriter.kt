package android.core

/**
 * Configures a calculator for variable input and converts variable nodes to their names.
 */
object ExpressionWriter {
    /**
     * Apply configuration.
     *
     * @param calc Target calculator.
     * @param node Input expression.
     * @param withInput Whether to set input text.
     */
fun configure(calc: Calculator2, node: Node, withInput: Boolean) {
        calc.setAngleUnit(AngleUnit.RADIANS)
        calc.setOptions(Options.DEFAULT)
        calc.setExact(true)
        calc.setPolicy(DefaultPolicy.STANDARD)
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
                    throw CalcException(ErrorCode.NOT_VALUE_NODE)
                }
            }
        }
        return if (node == null || Arithmetic2.isPlaceholderNode(node)) {
            ""
        } else {
            (node as OpNode).getName()!!
        }
    }
}
