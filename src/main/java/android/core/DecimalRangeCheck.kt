/*
 * Classifies a decimal, resolved from the match's matched values, against one and returns a small
 * code for the result.
 */
package android.core

import java.math.BigDecimal

class DecimalRangeCheck(val checker: ValueResolver) : Comparator2() {
    override fun evaluate(realm: Node, match: Context3): Int {
        val values: Environment = match.matchedValues!!
        val decimal: BigDecimal? = checker.resolve(values, "")
        if (decimal == null) {
            return -1
        }
        // The codes are -1 when unresolved, 0 below one, 1 equal and 2 above. compareTo ignores
        // scale, so 1.00 gives 1.
        val compareTo = decimal.compareTo(BigDecimal.ONE)
        if (compareTo < 0) {
            return 0
        } else if (compareTo == 0) {
            return 1
        }
        return 2
    }
}
