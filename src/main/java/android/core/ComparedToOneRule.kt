/*
 * Compares the number bound from the source expression with one: it returns -1 when nothing binds,
 * otherwise 0, 1 or 2 for below, equal and above.
 */
package android.core

import java.math.BigDecimal

class ComparedToOneRule(val source: Expression?) : Rule() {
    override fun evaluate(node: Node, context: Context3): Int {
        val epsilon = this.source!!.numericBinding(context.matchedValues!!, "") ?: return -1
        val cmp = epsilon.compareTo(BigDecimal.ONE)
        return when {
            cmp < 0 -> 0
            cmp == 0 -> 1
            else -> 2
        }
    }
}
