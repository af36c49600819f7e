/*
 * Returns 0 when the resolved expression matches the captured value under precision comparison,
 * otherwise -1.
 */
package android.core

class EqualityComparator : Rule() {
    override fun evaluate(node: Node, context: Context3): Int {
        val capture2= context.matchedValues!!.lookup("")!!.value
        val capture= context.expression.resolve(capture2)
        return if (capture.matches(capture2,
                CompareMode.PRECISION)) 0 else -1
    }
}
