/*
 * Comparator2 rule that turns two matched values into nodes of the context's expression and
 * compares them with canApply in EQUAL mode.
 */
package android.core

class ValueComparator5 : Comparator2() {
    override fun evaluate(node: GameNode, context: Context3): Int {
        // -1 when both matched values pass canApply, otherwise 0
        val values = context.matchedValues
        // matchedValues and both lookups must be non-null; the !! calls throw otherwise.
        val firstMatch = values!!.lookup("")
        val firstValue = firstMatch!!.value
        val secondMatch = context.matchedValues!!.lookup("")
        val secondValue = secondMatch!!.value
        val v1 = context.expression.nodeOf(firstValue)
        val v2 = context.expression.nodeOf(secondValue)
        return if (v1.canApply(v2, CompareMode.EQUAL)) -1
        else 0
    }
}
