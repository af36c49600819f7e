/*
 * A formula node that reports the MODE_SPECIFIC result kind, sets the SPECIFIC angle scope on
 * creation, and offers three fixed action categories.
 */
package android.core

internal class ModeSpecifics(node: Node, nBase: Direction) : FormulaNode(node, nBase) {
    val display = EvalMode.MODE_SPECIFIC

    init {
        setScope(AngleMode.SPECIFIC)
    }

    override fun getResultKind(): EvalMode {
        return display
    }

    override fun parseActions(buffer: String?): Array<Category> {
        return arrayOf(Category.SPECIFIC, Category.SHOW_TEXT, Category.COMMON)
    }

    /**
     * It is ready only in the STANDARD direction, with a base node that has children and none that
     * containsAnyNode flags, and with a childNode that is a unary or binary operator; a
     * CalcException while reading that child counts as not ready.
     */
    override fun computeReady(): Boolean {
        if (loader != Direction.STANDARD) {
            return false
        }
        val node = baseNode
        if (node.firstChild == null) {
            return false
        }
        if (Arithmetic2.containsAnyNode(node.children)) {
            return false
        }
        val operator: Node
        try {
            operator = childNode ?: return false
        } catch (e: CalcException) {
            return false
        }
        return Arithmetic2.isUnaryOperatorNode(operator) || Arithmetic2.isBinaryOperatorNode(operator)
    }
}
