/*
 * Returns 0 when NumberConverter2.parseDouble accepts the matched entry's value, and −1 otherwise;
 * a missing entry throws at the lookup.
 */
package android.core

class ZeroRuleChecker : Comparator2() {
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val entry = context.matchedValues!!.lookup("")!!
        val value: GameNode? = entry.value
        return if (NumberConverter2.parseDouble(DecimalMath.EMPTY_LISTENER, value)) 0 else -1
    }
}
