/*
 * Gives a match a case code from 0 to 6 based on two coefficients, p and q. Two other bound values
 * must first evaluate to positive numbers. Otherwise, or when no case fits, it returns -1.
 */
package android.core

import java.math.BigDecimal

class ComparisonRule2 : Comparator2() {
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val p = context.matchedValues!!.get("")!!.value
        val q = context.matchedValues.get("")!!.value
        val min = context.matchedValues.get(Page.decodeString(""))!!.value

        val mm = ExpressionHelper
        val minD = mm.evaluateRatio(min)
        if (minD == null || minD <= BigDecimal.ZERO)
            return -1

        val maxD = ExpressionHelper.evaluateRatio(context.matchedValues.get("")!!.value)
        if (maxD == null || maxD <= BigDecimal.ZERO)
            return -1



        // The checks run in order. p = -1 with q = 1 gives 0 first. With p = -1, q zero, negative
        // or other gives 1, 2 or 3. With q = 1, p zero, negative or other gives 4, 5 or 6.
        if (mm.isNegativeOne(p) && mm.isPositiveOne(q)) return 0

        if (mm.isNegativeOne(p)) {
            if (mm.isZero(q)) return 1
            val qD = mm.evaluateRatio(q) ?: return -1
            return if (qD < BigDecimal.ZERO) 2 else 3
        }
        if (mm.isPositiveOne(q)) {
            if (mm.isZero(p)) return 4
            val pD = mm.evaluateRatio(p) ?: return -1
            return if (pD < BigDecimal.ZERO) 5 else 6
        }
        return -1
    }
}
