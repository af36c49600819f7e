/*
 * Accepts a match only when the base binding is odd. It then writes back the exponent plus (base −
 * 1)/2 and a sign of −1 or 1, and ranks the new exponent as negative, zero or positive. A missing
 * binding or an even base gives −1.
 */
package android.core

import java.math.BigDecimal

class PowerRuleChecker(val evaluator: ValueResolver) : Comparator2() {
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val baseValue = this.evaluator.numericBinding(context.matchedValues!!, "")
            ?: return -1
        // Works on a copy of the calculator's arithmetic.
        val numeric = this.evaluator.calculator.arithmetic.copy()
        val mathUtil = BigRealMath.util
        val remainder = numeric.modulo(baseValue, mathUtil.two())
        // The base must leave remainder exactly 1 modulo 2: 5 passes, 4 returns −1.
        if (remainder.compareTo((BigDecimal.ONE)) != 0) {
            return -1
        } else {
            val exponentValue = this.evaluator.numericBinding(context.matchedValues!!, "")
            if (exponentValue == null) {
                return -1
            } else {
                val one = BigDecimal.ONE
                // Base 5 and exponent 3 give ratio 2, result 5 and sign 1; base 3 and exponent −1
                // give ratio 1, result 0 and sign −1.
                val baseMinusOne = numeric.subtractValues(baseValue, one)
                val ratio = numeric.divideValues(baseMinusOne, mathUtil.two())
                val result = numeric.addValues(exponentValue, ratio)
                context.matchedValues!!.put("", ExpressionHelper.numberFromDecimal(result))
                val sign = if (numeric.isOddInteger(ratio)) mathUtil.negOneValue() else one
                context.matchedValues!!.put(NamedValue.decodeString(""), ExpressionHelper.numberFromDecimal(sign))
                // Returns 0 for a negative result, 1 for zero and 2 for a positive one.
                val comparison: Int = result.compareTo(BigDecimal.ZERO)
                return if (comparison < 0) {
                    0
                } else if (comparison == 0) {
                    1
                } else {
                    2
                }
            }
        }
    }
}
