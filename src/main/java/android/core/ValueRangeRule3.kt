/*
 * Resolves source from the matched values and classifies it against one: 0 below, 1 equal, 2
 * above, -1 if unresolved.
 */
package android.core

import java.math.BigDecimal

class ValueRangeRule3(
        val source: Expression
) : Rule() {

    override fun evaluate(node: MathNode, context: Context3): Int {
        val values = context.matchedValues!!
        val value: BigDecimal = source.resolve(values, "") ?: return -1
        // BigDecimal.compareTo ignores scale, so 1.00 counts as equal to one.
        val compareTo = value.compareTo(BigDecimal.ONE)
        if (compareTo < 0) {
            return 0
        } else if (compareTo == 0) {
            return 1
        } else {
            return 2
        }
    }
}
