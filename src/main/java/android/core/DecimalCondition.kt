/*
 * Rule scoring the evaluator's result on the matched values by sign: -1 if unresolved, 0 if zero
 * or negative, 1 if positive.
 */
package android.core

class DecimalCondition(
    val evaluator: ValueResolver
) : Rule() {
    override fun evaluate(
        node: GameNode,
        match: MatchFunctionContext
    ): Int {
        val value =
            ValueResolver.evaluate(
                evaluator,
                match.matchedValues!!,
                ""
            ) ?: return -1
        if (value.signum() <= 0)
            return 0
        return 1
    }
}
