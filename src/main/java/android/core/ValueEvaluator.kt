/*
 * Returns 0 when the first looked-up entry holds a true value or, failing that, when the second
 * holds a false value. Otherwise it returns -1, including when either entry is missing.
 */
package android.core

class ValueEvaluator : Comparator2() {
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        // matchedValues must be set; a null value throws here.
        val values = context.matchedValues!!
        val entry = values.lookup("")
        if (entry == null) {
            return -1
        }
        if (ExpressionHelper.isTrueValue(entry.getValue())) {
            return 0
        }
        val otherEntry = context.matchedValues.lookup("")
        if (otherEntry == null) {
            return -1
        } else if (ExpressionHelper.isFalseValue(otherEntry.getValue())) {
            return 0
        } else {
            return -1
        }
    }
}
