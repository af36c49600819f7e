/*
 * Scores 0 when the value stored under the empty key parses through NumberConverter2.parseDouble,
 * and -1 otherwise.
 */
package android.core

class CenterMatchRule : Comparator2() {
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val value = context.matchedValues!!.lookup("")!!.value
        if (NumberConverter2.parseDouble(Listeners.EMPTY_LISTENER, value)) {
            return 0
        }
        return -1
    }
}
