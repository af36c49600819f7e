/*
 * Scores 0 when the request expression's alignment is START and -1 otherwise, without reading the
 * current node.
 */
package android.core

class TypeMatchComparator : Comparator2()
{
    override fun evaluate(current: GameNode, request: MatchFunctionContext): Int
    {
        val diff = request.expression.getAlignment()
        return when (diff)
        {
            Alignment.START -> 0
            else -> -1
        }
    }
}
