/*
 * Rule over matched values that checks the signs of two coefficients and a numeric binding against
 * a derived value, then stores that value negated. It returns -1 on any missing binding or failed
 * check. It returns 0 when a is negative. Otherwise it classifies another binding against the
 * negated value plus one as 1, 2 or 3.
 */
package android.core

import java.math.BigDecimal

class LinearTermSolver(private val context: Expression?) : Rule() {
    override fun evaluate(target: Node, ctx: Context3): Int {
        val a: Value? = ctx.matchedValues!!.get("")
        if (a == null) {
            return -1
        }
        val aNegative = ExpressionHelper.isNegativeValued(a.value)

        val b: Value? = ctx.matchedValues.get("")
        if (b == null) {
            return -1
        }
        val bPositive = ExpressionHelper.isPositiveValue(b.value)
        // Only one passing combination per branch: a negative with b not positive, or a not
        // negative with b positive.
        if ((aNegative && bPositive)) {
            return -1
        }
        if ((!aNegative && !bPositive)) {
            return -1
        }

        val x: BigDecimal? = context!!.numericBinding(ctx.matchedValues, StringDecoder.decodeString(""))
        if (x == null) {
            return -1
        }
        val `val` = ctx.expression.arithmetic.reciprocalPower(x, BigDecimal.ONE)
        if (!Arithmetic.util.isFiniteValue(`val`)) {
            return -1
        }

        val d: BigDecimal? = context!!.numericBinding(ctx.matchedValues, KeyDecoder.decode(""))
        if (d == null) {
            return -1
        }
        // compareTo ignores scale, so 2.0 and 2 count as equal; multiplying by one leaves the
        // value unchanged.
        if (`val`.multiply(BigDecimal.ONE).compareTo(d) != 0) {
            return -1
        }

        // The negation is stored before the early return, so callers see it even when the result
        // is 0.
        val neg = `val`.negate()
        ctx.matchedValues.put(StringDecoder.decodeString(""), ExpressionHelper.numberFromDecimal(neg))
        if (aNegative) {
            return 0
        }

        val e: BigDecimal? = context!!.numericBinding(ctx.matchedValues, "")
        if (e == null) {
            return -1
        }
        // Example: val 2 gives neg -2 and a threshold of -1; e = -3 returns 1, e = -1 returns 2, e
        // = 0 returns 3.
        val cmp: Int = e.compareTo(neg.add(BigDecimal.ONE))
        if (cmp < 0) {
            return 1
        } else if (cmp == 0) {
            return 2
        }
        return 3
    }
}
