/*
 * Resolves the expression over the context's matched values and grades the result against one: -1
 * when unresolved, 0 below, 1 equal, 2 above. compareTo ignores scale, so 1.00 grades 1.
 */
package android.core

import java.math.BigDecimal

class ValueRangeFilter(private val expression: Expression) : Rule() {
    public override fun evaluate(inputVal: Node, ctx: Context3): Int {
        val values = ctx.matchedValues!!
        val result = expression.resolve(values, "")
        if (result == null) {
            return -1
        } else {
            val compareResult = result.compareTo(BigDecimal.ONE)
            return if (compareResult < 0) {
                0
            } else {
                if (compareResult == 0) 1 else 2
            }
        }
    }
}
