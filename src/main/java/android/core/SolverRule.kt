/*
 * Reads three matched coefficients and combines them into -4 times the first times the third,
 * subtracted against the second squared. It stores half of that result, or half of its negation,
 * as a new named value. The return value is 1 when the result is negative, 0 when it is positive
 * or has no decimal form, and 2 when it is zero.
 */
package android.core

import java.math.BigDecimal

class SolverRule : Comparator2() {

    override fun evaluate(node: GameNode, match: MatchFunctionContext): Int {
        val values = match.matchedValues!!
        val first = values.lookup("")
        // Any coefficient that is missing throws because of the !! checks.
        val coefA = first!!.value
        val second = match.matchedValues.lookup("")
        val coefB = second!!.value
        val third = match.matchedValues.lookup( PointD.xorDecode("") )
        val coefC = third!!.value

        val outerExpr = match.expression
        val middleExpr = match.expression
        val innerExpr = match.expression
        // The multiplications are nested: -4 times coefA, then times coefC. That product and coefB
        // times coefB are passed to subtract.
        val result = outerExpr.subtract(middleExpr.multiply(
            innerExpr.multiply(ExpressionHelper.numberFromDecimal( BigRealMath.util.negFour ), coefA),
            coefC), match.expression.multiply(coefB, coefB)
        )
        val decimal: BigDecimal? = ExpressionHelper.decimalValue(result)
        // A value without a decimal form counts as positive
        val sign = decimal?.signum() ?: 1

        // Example: a result of -8 stores 4 and returns 1, and a result of 6 stores 3 and returns
        // 0. A zero result stores nothing.
        when (sign) {
            -1 -> {
                val scaled = match.expression.divide(
                    match.expression.negate( result ),
                    ExpressionHelper.numberFromDecimal( BigRealMath.util.two )
                )
                val named = NamedValue2( PointD.xorDecode(""), scaled )
                match.matchedValues.define( named )
                return 1
            }
            1 -> {
                val scaled = match.expression.divide(
                    result,
                    ExpressionHelper.numberFromDecimal( BigRealMath.util.two )
                )
                val named = NamedValue2( NamedValue.decodeString(""), scaled )
                match.matchedValues.define( named )
                return 0
            }
            else -> {
                return 2
            }
        }
    }
}
