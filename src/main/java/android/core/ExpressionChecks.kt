package android.core

/** The tests the graph views make before drawing a plotted expression. */
object ExpressionChecks {
    /** Nothing entered: an empty placeholder. */
    @JvmStatic
    fun isPlaceholder(node: Node?): Boolean = ExpressionHelper.isPlaceholderNode(node)

    @JvmStatic
    fun isDegenerate(node: Node?): Boolean = ExpressionHelper.isPlaceholderNode(node)

    /** A list of values (no single curve). */
    @JvmStatic
    fun isCompositeValue(node: Node?): Boolean = ExpressionHelper.isCompoundNode(node)

    /** An invalid expression. */
    @JvmStatic
    fun isUndefined(node: Node?): Boolean = ExpressionHelper.isUndefinedNode(node)
}
