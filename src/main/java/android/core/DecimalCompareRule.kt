/*
 * Compares the number bound by the value expression with the arithmetic helper's big decimal
 * limit. It returns -1 when nothing is bound, otherwise 0, 1 or 2 by that comparison.
 */
package android.core

import java.math.BigDecimal

class DecimalCompareRule(private val valueSource: Expression) : Rule() {
    override fun evaluate(source: Node, context: Context3): Int {
        val env: Environment = context.matchedValues!!

        val decimal: BigDecimal? = this.valueSource.numericBinding(env, "")

        if (decimal == null) {
            return -1
        }

        // BigDecimal.compareTo ignores scale, so 2.0 and 2.00 compare equal here.
        val cmp: Int = decimal.compareTo(Arithmetic.util.getBigLimitDec())

        // 0: below the limit, 1: equal to it, 2: above it
        if (cmp < 0) {
            return 0
        }

        if (cmp == 0) {
            return 1
        }

        return 2
    }
}
