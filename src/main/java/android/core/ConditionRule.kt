/*
 * Returns 0 when the matched value passes NumberConverter2.checkWithinBounds with
 * DecimalMath.EMPTY_LISTENER, and -1 otherwise.
 */
package android.core

class ConditionRule : Comparator2() {

    override fun evaluate(node: GameNode, match: MatchFunctionContext): Int {
        val values = match.matchedValues!!
        val named = values.lookup("")
        // Throws if matchedValues or the lookup result is null.
        val value = named!!.value

        if (NumberConverter2.checkWithinBounds( DecimalMath.EMPTY_LISTENER, value )) {
            return 0
        }

        return -1
    }
}
