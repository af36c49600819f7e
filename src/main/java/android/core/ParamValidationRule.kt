/*
 * Match-function check on the node bound as "param". It returns -1 as soon as any child evaluates
 * to -1 under arrow.STANDARD. Otherwise it binds a copy of the node, wrapped with an empty
 * operator, into the matched values and returns 0.
 */
package android.core

class ParamValidationRule : Comparator2() {

    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val expression = context.expression
        val nodeList = context.matchedValues!!
        val substitutionNode = nodeList.lookup("param")!!.value
        val childCount = expression.childCount(substitutionNode)
        var index = 0
        // A node with no children skips the loop, and the wrapped binding is always added.
        while (index < childCount) {
            val subIndex = index++
            if (expression.evaluateCell(Cell(substitutionNode, subIndex), arrow.STANDARD) == -1)
                return -1
        }
        val emptyNode = expression.wrapNode(substitutionNode, ExpressionHelper.emptyOperator(arrow.STANDARD))
        nodeList.put(DecoyRenderer.decodeHexInt(""), emptyNode)

        return 0
    }
}
