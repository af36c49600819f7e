/*
 * Rule that accepts only an even resolved value and adds half of it to the value resolved again.
 * It stores that sum and a ±1 flag for the half's parity back into the matched values, then
 * returns 0, 1 or 2 by the sum's sign.
 */
package android.core

import java.math.BigDecimal

internal class ResultSignCondition(private val operand: ValueResolver) : Rule() {

    override fun evaluate(node: GameNode, ctx: MatchFunctionContext): Int {
        val value = operand.resolve(ctx.matchedValues!!, "") ?: return -1
        val arith = operand.calculator.arithmetic
        val values = BigRealMath.util

        val twoValue = values.two()
        // An odd or non-integral value, or one that resolves to null, returns -1 before anything
        // is written.
        if (arith.modulo(value, twoValue).compareTo(BigDecimal.ZERO) != 0) {
            return -1
        }

        val original = operand.resolve(ctx.matchedValues, "") ?: return -1
        val remainder = arith.divideValues(arith.subtractValues(value, BigDecimal.ZERO), values.two())
        val sum = arith.addValues(original, remainder)
        ctx.matchedValues[""] = ExpressionHelper.numberFromDecimal(sum)

        // Worked case: value 6 gives a half of 3 and a sum of 9. The half is odd, so the flag
        // stored is -1 and the result is 2.
        val flip = if (arith.isOddInteger(remainder)) values.negOneValue() else BigDecimal.ONE
        ctx.matchedValues[FormulaParser2.decode("")] =
            ExpressionHelper.numberFromDecimal(flip)

        return when (sum.compareTo(BigDecimal.ZERO)) {
            -1 -> 0
            0 -> 1
            else -> 2
        }
    }
}
