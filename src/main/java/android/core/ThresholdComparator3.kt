/*
 * Compares an operand resolved from the matched values against one and returns a three-way code,
 * or -1 when the operand cannot be resolved.
 */
package android.core

import java.math.BigDecimal

class ThresholdComparator3(val operand: ValueResolver) : Comparator2() {
    public override fun evaluate(node: Node, context: MatchFunctionContext): Int {
        val variables = context.matchedValues!!
        val value = ValueResolver.resolve(operand, variables, "")
        if (value == null) {
            return -1
        }
        // 0 means below one, 1 equal and 2 above; for example, 0.5 gives 0 and 3 gives 2.
        // compareTo ignores scale, so 1.00 counts as equal.
        val comparison = value.compareTo(BigDecimal.ONE)
        if (comparison < 0) {
            return 0
        }
        if (comparison == 0) {
            return 1
        }
        return 2
    }
}
