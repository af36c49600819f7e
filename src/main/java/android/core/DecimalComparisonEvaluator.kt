/*
 * Resolves the matched values through the calculator and ranks the result against one: -1 when
 * nothing resolves, 0 below one, 1 equal, 2 above.
 */
package android.core

import java.math.BigDecimal

class DecimalComparisonEvaluator(private val calculator: ValueResolver) : Comparator2() {

    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val matched = context.matchedValues!!
        val result = ValueResolver.resolve(this.calculator, matched, "") ?: return -1
        // compareTo ignores scale, so 1.00 counts as equal.
        val comparison = result.compareTo(BigDecimal.ONE)
        if (comparison < 0) {
            return 0
        }
        if (comparison == 0) {
            return 1
        }
        return 2
    }
}
