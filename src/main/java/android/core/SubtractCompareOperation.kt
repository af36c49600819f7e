/*
 * Match-function check that reads two numeric bindings, requires the first to be an odd integer,
 * and computes result = second + (first - 1) / 2. For example, first 7 and second 2 give 2 + 3 =
 * 5. It stores the result and a sign value back into the matched values: -1 when (first - 1) / 2
 * is odd, 1 otherwise (-1 in this example, since 3 is odd). It returns 0, 1 or 2 for a negative,
 * zero or positive result.
 */
package android.core

import java.math.BigDecimal

class SubtractCompareOperation(val resolver: ValueResolver) : Comparator2() {

    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val math: BigRealMath = this.resolver.calculator.arithmetic()

        // A missing binding returns -1 before any arithmetic is done, and so does an even first
        // value just below.
        val resolved = this.resolver.numericBinding(context.matchedValues!!, "") ?: return -1
        val tempValue = this.resolver.numericBinding(context.matchedValues!!, "") ?: return -1

        if (!math.isOddInteger(resolved))
            return -1

        val temp1 = math.subtractValues(resolved, BigDecimal.ONE)
        val temp2 = math.divideValues(temp1, BigRealMath.two())
        val result = math.addValues(tempValue, temp2)

        context.matchedValues!!.put("", ExpressionHelper.numberFromDecimal(result))
        context.matchedValues!!.put(ValuePair.decodeKey(""), ExpressionHelper.numberFromDecimal(if (math.isOddInteger(temp2)) BigRealMath.util.negOneValue() else BigDecimal.ONE))

        val comparison = result.compareTo(BigDecimal.ZERO)
        if (comparison < 0) return 0
        if (comparison == 0) return 1
        return 2
    }
}
