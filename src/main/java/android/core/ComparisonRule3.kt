/*
 * Ranks a match by the sign of a difference between numeric bindings of the threshold: -1 if a
 * binding is missing, otherwise 0, 1 or 2 for negative, zero or positive.
 */
package android.core

import java.math.BigDecimal

class ComparisonRule3(
    private val threshold: Expression
) : RankRule() {
    override fun evaluate(
        node: Node,
        match: MatchContext
    ): Int {
        val result = threshold.numericBinding(match.matchedValues!!, "")
            ?: return -1

        return match.expression.arithmetic.subtract(result, threshold.numericBinding(match.matchedValues, "") ?: return -1)
            .compareTo(BigDecimal.ZERO)
            .let { if (it < 0) 0 else if (it == 0) 1 else 2 }
    }
}
