package android.core

import java.math.BigDecimal

internal class ResultSignCondition(private val operand: ValueResolver) : Rule() {

    override fun evaluate(node: GameNode, ctx: MatchFunctionContext): Int {
        val value = operand.resolve(ctx.matchedValues!!, "") ?: return -1
        val arith = operand.context.arithmetic
        val values = BigRealMath.util

        val twoValue = values.two()
        if (arith.modulo(value, twoValue).compareTo(values.zero()) != 0) {
            return -1
        }

        val original = operand.resolve(ctx.matchedValues, "") ?: return -1
        val remainder = arith.divideValues(arith.subtractValues(value, values.zero()), values.two())
        val sum = arith.addValues(original, remainder)
        ctx.matchedValues[""] = ExpressionHelper.numberFromDecimal(sum)

        val flip = if (arith.isOddInteger(remainder)) values.alternate() else BigDecimal.ONE
        ctx.matchedValues[FormulaParser2.unscramble("")] =
            ExpressionHelper.numberFromDecimal(flip)

        return when (sum.compareTo(BigDecimal.ZERO)) {
            -1 -> 0
            0 -> 1
            else -> 2
        }
    }
}
