/*
 * Rule that returns -1 when the matched value has no ratio or its ratio equals one by compareTo
 * (so 1.00 counts), and 0 otherwise.
 */
package android.core

import java.math.BigDecimal

internal class OneValueValidator : Rule() {
    override fun evaluate(node: Node, context: MatchFunctionContext): Int {
        val matchedValues = context.matchedValues!!
        val match = matchedValues[""]!!
        val value = match.getValue()
        return if (ExpressionHelper.evaluateRatio(value)?.let { it.compareTo(BigDecimal.ONE) == 0 } != false) {
            -1
        } else {
            0
        }
    }
}
