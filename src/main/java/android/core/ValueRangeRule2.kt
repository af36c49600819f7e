/*
 * Scores a node from the context's matched values: -1 when either resolve gives null or the first
 * exceeds one in magnitude, otherwise 0, 1 or 2 as the second is below, equal to or above one.
 */
package android.core

import cz.syredex.utils.decodeString

import java.math.BigDecimal

class ValueRangeRule2(private val rule: ValueResolver) : Rule() {

    override fun evaluate(node: Node, context: CxHolder): Int {
        val values = context.matchedValues!!
        val resolveNumber = rule.resolve(values, decodeString(""))
        if (resolveNumber == null) return -1
        if (resolveNumber.abs() > BigDecimal.ONE) return -1

        val values2 = context.matchedValues
        val resolveCount = rule.resolve(values2, "") ?: return -1

        // BigDecimal.compareTo ignores scale, so a resolved 1.00 counts as equal to one and
        // returns 1.
        val comparison = resolveCount.compareTo(BigDecimal.ONE)
        return when {
            comparison < 0 -> 0
            comparison == 0 -> 1
            else -> 2
        }
    }
}
