/*
 * Resets an Evaluator to text context with no options, inactive, and both policies NORMAL. When
 * forceHtml is set, it also hands over the text taken from the expression's first child.
 */
package android.core

class PrintSettingsApplier {
    fun applyStyle(target: Evaluator, expression: Node, forceHtml: Boolean) {
        target.setContext(Context2.TEXT)

        target.setOptions(Options.NONE)

        target.setActive(false)

        target.setPrimaryPolicy(DefaultPolicy.NORMAL)

        target.setSecondaryPolicy(DefaultPolicy.NORMAL)

        // The expression must be an OpNode here, or the cast throws ClassCastException.
        if (forceHtml) {
            target.setExtractText(
                extractText(
                    expression.getChild(0),
                    (expression as OpNode).getMode() == Constants.ALTERNATE_MODE
                )
            )
        }
    }

    /**
     * Null or placeholder nodes give an empty string and a named node gives its name. Anything
     * else throws CalcException, with the error code chosen by alternateMode.
     */
    fun extractText(node: Node?, alternateMode: Boolean): String {
        if (node != null && !Arithmetic2.instance.isNamed(node) && !Arithmetic2.instance.isEmpty(node)) {
            throw CalcException(if (alternateMode) ErrorCode.ALTERNATE_INVALID_OPERAND else ErrorCode.INVALID_OPERAND)
        }
        if (node == null || Arithmetic2.instance.isEmpty(node)) {
            return ""
        }
        val maybeNumber: OpNode = node as OpNode
        return maybeNumber.getName()!!
    }
}

/** A node that carries a name (a named operator node). */
private fun ExpressionHelper.isNamed(node: Node): Boolean = node is GroupNode2 && node.getName() != null

/** An empty slot (a placeholder). */
private fun ExpressionHelper.isEmpty(node: Node): Boolean = isPlaceholderNode(node)
