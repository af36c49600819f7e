/*
 * Ranks calculator's resolved value against one (0 below, 1 equal, 2 above), but returns -1 unless
 * bindingAbsBetween accepts the range zero to the default bound, or when nothing resolves.
 */
package android.core

import java.math.BigDecimal

class ZeroBasedComparison(val calculator: ValueResolver) : Comparator2() {

    public override fun evaluate(data: GameNode, context: MatchFunctionContext): Int {
        if (!this.calculator.bindingAbsBetween(context.matchedValues!!, BigDecimal.ZERO, BigRealMath.util.getDefaultBound())) {
            return -1
        }
        val `val` = ValueResolver.resolve(this.calculator, context.matchedValues, "") ?: return -1
        val cmp = `val`.compareTo(BigDecimal.ONE)
        if (cmp < 0) {
            return 0
        } else if (cmp == 0) {
            return 1
        } else {
            return 2
        }
    }
}
