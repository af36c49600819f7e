/*
 * Accepts (0) only when the expression's alignment is CENTER, ignoring the node; otherwise returns
 * -1.
 */
package android.core

class TypeRule : Comparator2() {
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val type = context.expression.alignment()
        return when (type) {
            AlignmentType.CENTER -> 0
            else -> -1
        }
    }
}
