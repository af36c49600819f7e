/*
 * Ranks a resolved decimal against a shared threshold, returning -1 if it cannot be resolved,
 * otherwise 0, 1 or 2 for below, equal or above.
 */
package android.core

import java.math.BigDecimal

class DecimalRangeRule(private val expression: ValueResolver) : Rule() {
    override fun evaluate(node: Node, context: MatchFunctionContext): Int {
        val scope = context.matchedValues!!
        val decimal: BigDecimal? = ValueResolver.resolve(expression, scope, "")
        if (decimal == null) {
            return -1
        }
        // BigDecimal.compareTo ignores scale, so 2.0 and 2.00 count as equal and give 1.
        val compareTo = decimal.compareTo(BigRealMath.util.getThreshold())
        if (compareTo < 0) {
            return 0
        }
        if (compareTo == 0) {
            return 1
        }
        return 2
    }
}
