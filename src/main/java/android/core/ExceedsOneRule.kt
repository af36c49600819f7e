package android.core

import java.math.BigDecimal

class ExceedsOneRule(val evaluator: Expression) : Rule() {
    // Returns -1 when the rule does not apply, otherwise 0, 1 or 2 for a result below, equal to or above one
    override fun evaluate(v: Node, context: Context3): Int {
        val matched = context.matchedValues!!

        val lhsValue = evaluator.numericBinding(matched, RuleStrings.decode(""))
        if (lhsValue == null) return -1

        val lhsAbs = lhsValue.abs()

        if (lhsAbs.compareTo(BigDecimal.ONE) <= 0) {
            return -1
        }

        val result = evaluator.numericBinding(context.matchedValues, "")
            ?: return -1

        val cmp = result.compareTo(BigDecimal.ONE)

        return when {
            cmp < 0 -> 0
            cmp == 0 -> 1
            else -> 2
        }
    }
}
