/*
 * Rule that compares the bound number with one. It returns -1 when nothing is bound, 0 below one,
 * 1 at one and 2 above; for example, 0.5 gives 0.
 */
package android.core

import java.math.BigDecimal

class MagnitudeComparator(@JvmField val ruleset: Expression) : Rule() {

    override fun evaluate(node: Node, context: Context3): Int {
        val rules = ruleset
        val idx = context.matchedValues!!
        val bd = rules.numericBinding(idx, "")
        if (bd == null) {
            return -1
        }
        val abd = bd.compareTo(BigDecimal.ONE)
        if (abd < 0) {
            return 0
        }
        if (abd == 0) {
            return 1
        }
        return 2
    }
}
