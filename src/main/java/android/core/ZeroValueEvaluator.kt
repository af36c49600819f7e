/*
 * A comparator that returns 0 for every node and context.
 */
package android.core

class ZeroValueEvaluator : Comparator2() {

    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        return 0
    }
}
