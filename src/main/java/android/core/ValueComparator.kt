/*
 * Compares the comparison's numeric binding for the matched values against one. It returns 0 for
 * below, 1 for equal and 2 for above, and -1 when nothing binds.
 */
package android.core

import java.math.BigDecimal

class ValueComparator(private val comparison: Expression?) : Comparator2() {

    override fun evaluate(candidate: GameNode, captures: MatchFunctionContext): Int {
        val value = comparison!!.numericBinding(captures.matchedValues!!, "")
            ?: return -1

        // BigDecimal.compareTo ignores scale, so 1.00 counts as equal.
        val result = value.compareTo(BigDecimal.ONE)
        return when {
            result < 0 -> 0
            result == 0 -> 1
            else -> 2
        }
    }
}
