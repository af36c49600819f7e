/*
 * Maps the resolved ratio to -1 when it is unresolved and 0 when it is below one. Otherwise it
 * returns 1, 2 or 3 as the ratio is below, equal to or above Arithmetic.util.getThreshold().
 */
package android.core

import java.math.BigDecimal

class RatioClassifier(private val source: ValueResolver) : Comparator2() {
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val scope = context.matchedValues!!
        val ratio = ValueResolver.resolve(source, scope, "")
        if (ratio == null) return -1
        if (ratio < BigDecimal.ONE) return 0
        return when (ratio.compareTo(Arithmetic.util.getThreshold())) {
            in Int.MIN_VALUE..-1 -> 1
            0 -> 2
            else -> 3
        }
    }
}
