/*
 * Converts between ComplexDouble values, doubles and expression nodes, and provides integer tests,
 * significant-digit rounding and base-10 exponent helpers. fromDouble and the toExpression
 * variants build number nodes through the given Evaluator, joining the real part with the
 * imaginary part times the imaginary unit. No method reads or writes instance state.
 */
package android.core

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs
import kotlin.math.log10

class NumberConverter {
    fun isZeroComplex(mw1: ComplexDouble): Boolean {
        val real: Double = mw1.real
        val imaginary: Double = mw1.imaginary
        return real == 0.0 && imaginary == 0.0
    }

    /**
     * Only the real part is tested, so an infinite imaginary part on its own returns false.
     */
    fun isInfiniteComplex(mw1: ComplexDouble): Boolean {
        return mw1.real.isInfinite()
    }

    /**
     * Half the value is rounded to the nearest integer and doubled back; a mismatch means odd.
     * Example 3.0: rint(1.5) is 2, and doubling gives 4, which is not 3, so 3.0 is odd. For 4.0,
     * rint(2) doubles back to 4, so it is even.
     */
    fun isOddInteger(d: Double): Boolean {
        if(!isInteger(d)){
            return false
        }
        val d2: Double = 2.0
        return Math.rint(d / d2) * d2 != d
    }

    fun isInteger(d: Double): Boolean {
        return d == kotlin.math.round(d)
    }

    /**
     * Infinite input throws INFINITE_RESULT. A value with five or more significant digits becomes
     * a numberFromDecimal node marked satisfied, while a shorter one goes through createNumber.
     * Example: 0.125 has 3 digits and uses createNumber, whereas 3.14159 has 6 and becomes a
     * direct node.
     */
    fun fromDouble(ks1: Evaluator, d: Double): GameNode {
        if (d.isInfinite()) {
            throw CalcException(ErrorCode2.INFINITE_RESULT)
        }
        val valueOf: BigDecimal = BigDecimal.valueOf(d)

        if (hasManyDigits(valueOf)) {
            val pf1: EditableNumber = ExpressionHelper.numberFromDecimal(valueOf)
            pf1.setSatisfied(true)
            return pf1
        }

        return ks1.createNumber(valueOf, false, false)
    }

    // True when the value has at least five significant digits
    fun hasManyDigits(decimal: BigDecimal): Boolean {
        return countDigits(decimal) >= 5
    }

    /**
     * Parts equal to zero are left out: when both are zero the result is getZeroNodeAlt, and when
     * only the real part is zero the result is the imaginary term alone.
     */
    fun toExpression(exp: Evaluator, complxDouble: ComplexDouble): GameNode {
        var expression: GameNode = ExpressionHelper.getZeroNodeAlt()

        if (complxDouble.real != 0.0)
            expression = fromDouble(exp, complxDouble.real)

        if (complxDouble.imaginary != 0.0) {
            val raw: GameNode = fromDouble(exp, complxDouble.imaginary)

            val imag: GameNode = exp.multiplyTerms(raw, exp.imaginaryUnit())

            if (complxDouble.real != 0.0)
                expression = exp.addTerms(expression, imag)
            else
                expression = imag
        }

        return expression
    }

    fun roundComplexDefault(x: ComplexDouble): ComplexDouble {
        return roundComplex(x, 8)
    }

    fun roundComplex(x: ComplexDouble, iarg1: Int): ComplexDouble {
        return ComplexDouble(this.roundTo(x.real, iarg1), this.roundTo(x.imaginary, iarg1))
    }

    /**
     * Magnitudes under 1e-7 become 0. For values of 1 or more, precision minus scale is the count
     * of integer digits. Example 123.456 with i = 2: there are 3 integer digits, so the new scale
     * is -1 and the value rounds to 120.0.
     */
    fun roundTo(opr: Double, i: Int): Double {
        var arg2: Double = opr
        if (Math.abs(arg2) < 1.0E-7) {
            return 0.0
        }

        val bigDecNum: BigDecimal = BigDecimal(arg2)

        val numDigits: Int = bigDecNum.precision()
        val numDecimals: Int = bigDecNum.scale()
        // rounds to i significant digits
        val bigDecNumRounded: BigDecimal = bigDecNum.setScale(i - numDigits + numDecimals, RoundingMode.HALF_UP)
        arg2 = bigDecNumRounded.toDouble()
        return arg2
    }

    /**
     * Truncation toward zero is corrected for non-integral logs at or below zero. Example 0.05:
     * log10 is about -1.30, which truncates to -1 and becomes -2. Example 0.5: log10 is about
     * -0.30, which truncates to 0 and becomes -1. Example 250: log10 is about 2.39, giving 2.
     */
    fun exponentOf10(d: Double): Int {
        if (d == 0.0 || d >= 1.0 && d < 10.0) {
            return 0
        }

        val logResult: Double = log10(d)
        val log: Int = logResult.toInt()

        if (log.compareTo(0) <= 0 && log.toDouble() != logResult) {
            return log - 1
        }
        return log
    }

    /**
     * Trailing zeros are stripped before counting, so 1200 and 1.500 both count as 2 digits.
     */
    fun countDigits(decNum: BigDecimal): Int {
        var big: BigDecimal = decNum
        return big.stripTrailingZeros().precision()
    }

    /**
     * Going through Double.toString gives the short decimal form, so 0.1 stays 0.1 instead of the
     * long binary expansion that BigDecimal(double) produces. The real part is kept even when it
     * is zero.
     */
    fun toExpressionExact(ks1: Evaluator, mw1: ComplexDouble): GameNode {
        val strippedValueOne = BigDecimal(mw1.real.toString())

        val realValue: GameNode = ExpressionHelper.numberFromDecimal(strippedValueOne)
        if (mw1.imaginary == 0.0) {
            return realValue
        }

        val strippedValueTwo = BigDecimal(mw1.imaginary.toString())

        val imaginaryValue: GameNode = ExpressionHelper.numberFromDecimal(strippedValueTwo)
        val multResult: GameNode = ks1.multiplyTerms(imaginaryValue, ks1.imaginaryUnit())
        return ks1.addTerms(realValue, multResult)
    }

    /**
     * Uses the same 1e-7 threshold below which roundTo returns 0.
     */
    fun isZero(d: Double): Boolean {
        return abs(d) < 1.0E-7
    }
}
