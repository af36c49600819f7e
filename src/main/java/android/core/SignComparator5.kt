/*
 * Evaluates two matched values as ratios and returns a sign code: 0 if both are positive, 1 if
 * only the first is, 2 if only the second is, 3 if neither is, with zero counted as not positive;
 * returns -1 if either value fails to evaluate.
 */
package android.core

import java.math.BigDecimal

class SignComparator5 : Rule() {
    override fun evaluate(node: Node, context: Context3): Int {
        val no =
            context.matchedValues!!.lookup("")!!.value

        val nv = Arithmetic2.evaluateRatio(no) ?: return -1
        val isPositive1 = nv.compareTo(BigDecimal.ZERO) > 0

        val no2 =
            context.matchedValues.lookup("")!!.value

        val nv2 = Arithmetic2.evaluateRatio(no2) ?: return -1
        val isPositive2 = nv2.compareTo(BigDecimal.ZERO) > 0
        if (isPositive1 && isPositive2) {
            return 0
        } else if (isPositive1 && !isPositive2) {
            return 1
        } else if (!isPositive1 && isPositive2) {
            return 2
        }

        return 3
    }
}
