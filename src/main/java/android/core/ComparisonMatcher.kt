package android.core

import java.math.BigDecimal

/**
 * Compares a matched value a with 1 - b, where b is another matched value:
 * 0 if a is smaller, 1 if equal, 2 if larger, -1 if either value is missing.
 */
class ComparisonMatcher(
    private val calculator: Expression,
) : Rule() {
    override fun evaluate(node: Node, matchFunctionContext: MatchFunctionContext): Int {
        val values = matchFunctionContext.matchedValues!!
        val bigDecimal =
            this.calculator.numericBinding(values, "")
                ?: return -1
        val bigDecimal2 =
            this.calculator.numericBinding(values, "")
                ?: return -1

        val calculator = this.calculator.calculator.arithmetic.copy()
        val bigDecimal3 =
            BigDecimal.ONE
        return (bigDecimal.compareTo(calculator.subtractValues(bigDecimal3, bigDecimal2)))
            .let { compare ->
                if (compare < 0) 0 else if (compare == 0) 1 else 2
            }
    }
}
