/*
 * Reads the children of a node, either as raw subtrees or as their evaluated first result.
 */
package android.core

class ValueExtractor {

    fun getLength(node: GameNode?): Int {
        return node!!.childCount
    }

    /**
     * Returns null for a null node or a missing child, and for an evaluation that throws
     * CalcException. With raw set, it returns the child without evaluating it. Flattening happens
     * before evaluation.
     */
    fun getValueAt(
        evaluator: Evaluator,
        node: GameNode?,
        idx: Int,
        flatten: Boolean,
        raw: Boolean
    ): GameNode? {
        if (node == null) return null
        var child: GameNode = node.getChild(idx) ?: return null
        if (flatten && ExpressionHelper.isFlattenable(child)) {
            child = ExpressionHelper.unwrapIfSingleton(child)
        }
        if (!raw) {
            return try {
                ExpressionHelper.firstNode(evaluator.evaluate(child))
            } catch (ex: CalcException) {
                null
            }
        }
        return child
    }

}
