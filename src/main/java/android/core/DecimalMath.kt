package android.core

import java.math.BigDecimal

/** Decimal constants and helpers that the simplifier reads: the Int range, small constants, rounding, the current arithmetic. */
object DecimalMath {
    private val helper = BigDecimalHelper()

    /** The shared converter the rules read numeric nodes through (parseDouble, configure, isWithinBounds). */
    @JvmField
    val EMPTY_LISTENER = NumberConverter2()

    /** The request (default settings) the rules evaluate matched numbers under. */
    @JvmField
    val NaN: Evaluator = Evaluator.DEFAULT

    @JvmStatic
    fun getNegOne(): BigDecimal = helper.negOneValue()

    @JvmStatic
    fun getOne(): BigDecimal = BigDecimal.ONE

    @JvmStatic
    fun getTwo(): BigDecimal = helper.getTwo()

    /** The largest value that still fits an Int. */
    @JvmStatic
    fun getMaxValue(): BigDecimal = helper.getIntMax()

    /** The smallest value that still fits an Int. */
    @JvmStatic
    fun getMinValue(): BigDecimal = helper.getIntMin()

    /** The largest exponent a power is computed for. */
    @JvmStatic
    fun getExponentLimit(): BigDecimal = helper.getPowBound()

    /** The value rounded to the given number of significant digits. */
    @JvmStatic
    fun round(value: BigDecimal, digits: Int): BigDecimal = helper.roundScaled(value, digits)

    /** The arithmetic of the current precision and base. */
    @JvmStatic
    fun getPrecisionHelper(): BigRealMath = helper.getCurrentArithmetic()
}
