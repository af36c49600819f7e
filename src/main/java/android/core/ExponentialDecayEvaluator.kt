/*
 * Evaluates the context expression at a matched value, returning -1 when that yields null,
 * otherwise 1 or 0 from a limit test.
 */
package android.core

class ExponentialDecayEvaluator : Comparator2() {

    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val matched = context.matchedValues!!
        val sub = matched.lookup("")!!
        val value = sub.value
        val result = DecimalMath.EMPTY_LISTENER.evaluate(context.expression, value) ?: return -1
        // -1/e
        val limit = -0.36787944117144233
        val score = -result
        // Gives 1 only when the result exceeds 1/e; for example, 0.5 gives a score of -0.5, which
        // is below the limit.
        if (score < limit) {
            return 1
        }
        return 0
    }
}
