/*
 * Match-function check that looks up two bound values, resolves both through the context's
 * expression, and returns 0 when canApply accepts them under CompareMode.EQUALITY, otherwise -1.
 */
package android.core

class EqualityCheckOperation : Comparator2() {

    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val expression = context.expression
        val firstNode = context.matchedValues!!.lookup(RenderStyle.xorString(""))!!.value
        val secondNode = context.matchedValues!!.lookup(PointD.xorDecode(""))!!.value

        if (expression.resolveNode(firstNode).canApply(expression.resolveNode(secondNode), CompareMode.EQUALITY))
            return 0
        else
            return -1
    }
}
