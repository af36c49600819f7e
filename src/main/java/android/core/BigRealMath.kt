/*
 * Arbitrary-precision calculator arithmetic whose range and precision are fixed by init. A decimal
 * or other radix base, a digit count and flags set the working and output MathContexts and the
 * open bounds baseValue and minValue. Arithmetic methods compute at working precision and pass the
 * result to clampValue, which flushes tiny values and saturates or throws outside the range.
 * finish then rounds to output precision. Series functions iterate until sameLeadingDigits finds
 * two successive partial sums equal. In a non-decimal base, integer bit operations map operands to
 * unsigned with reduceNeg and back with reduceMod; init must run first, as contexts and bounds
 * start null.
 */
package android.core

import ch.obermuhlner.math.big.BigDecimalMath
import java.math.BigDecimal
import java.math.BigInteger
import java.math.MathContext
import java.math.RoundingMode
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.random.Random

/**
 * One configured arithmetic: init fills its fields, and the companion's util hands out the current
 * instance.
 */
class BigRealMath {

    // class fields

    var isOpen: Boolean = false
    /**
     * Significant digits of intermediate results: init sets m + 5, with m = 2 * digits held within
     * 10..100, so digits 12 gives m 24 and a working precision of 29.
     */
    var workPrecision: Int = 0
    /**
     * Significant digits of returned results, m + 3 (27 for digits 12); significantDigits() and
     * roundScaled derive their limits from it.
     */
    var ioPrecision: Int = 0
    /**
     * Built from workPrecision with HALF_UP; null until init, and the arithmetic passes it to
     * every working-precision operation.
     */
    var workContext: MathContext? = null
    var outContext: MathContext? = null
    /**
     * digits + 3 digits with HALF_UP, set by init and duplicated by copy.
     */
    var auxContext: MathContext? = null
    /**
     * Radix of the number mode: DECIMAL selects the decimal range and flush rules, while any other
     * value enables the integer bit operations, which throw DECIMAL_BASE in decimal mode.
     */
    var base: Direction? = null
    /**
     * Signed mode of a non-decimal base: baseValue becomes half of radix^digits, and reduceMod
     * folds values at or above that half into negatives.
     */
    var isReduced: Boolean = false
    /**
     * Digit count given to init; it sets the precisions, the radix power of a non-decimal range,
     * the trig flush threshold and the decimal modulo limit.
     */
    var digits: Int = 0
    /**
     * Exponent given to init, used for the decimal bounds when the open flag is passed.
     */
    var exponent: Int = 0
    /**
     * Decimal mode only: lowerCut + 1, the default ratio bound isSmaller tests against; null in
     * other bases, which makes isSmaller return false.
     */
    var upperBound: BigDecimal? = null
    /**
     * Decimal mode only: -lowerLimit, the lower edge of the band clampValue flushes to zero.
     */
    var negLower: BigDecimal? = null
    /**
     * Bit width from BitWidth.size in a non-decimal base, 0 in decimal; shift counts are capped or
     * reduced by it, and the rotations throw when it is 0.
     */
    var order: Int = 0
    /**
     * Set by init to true for a non-decimal base and false for decimal: when true, roundTo floors
     * output results to integers and clampValue flushes values strictly between unsignedMin and 1.
     */
    var seriesFlag: Boolean = false
    /**
     * Exclusive upper end of the range clampValue accepts; in a non-decimal base radix^digits,
     * halved when isReduced (256 or 128 for radix 2 and 8 digits).
     */
    var baseValue: BigDecimal? = null
    /**
     * Decimal mode only: significantDigits() as a number (19 for digits 12); isSmaller treats
     * magnitudes at or below it as zero when asked to.
     */
    var lowerCut: BigDecimal? = null
    /**
     * Exclusive lower end of the range: -baseValue in decimal mode; in a non-decimal base
     * offsetValue's result, so 8 signed bits give -129 and the range reaches down to -128.
     */
    var minValue: BigDecimal? = null
    /**
     * Decimal mode only: nonzero values of smaller magnitude are flushed to zero by clampValue; it
     * is 10^exponent - 1 with the open flag, otherwise the digit count.
     */
    var lowerLimit: BigDecimal? = null

    /** The strict flag the limit search sets on its working arithmetic (held as set). */
    @set:JvmName("setStrictValue")
    var isStrict: Boolean = false

    /**
     * The annotation renames the property setter on the JVM so it does not clash with this
     * function's identical JVM signature setStrict(boolean); both assign the same field.
     */
    fun setStrict(strict: Boolean) {
        isStrict = strict
    }

    /**
     * Constants and state shared by all instances; the constant values are parsed once when the
     * companion is first initialised.
     */
    companion object {
        /**
         * Helper object supplying the current instance and the predicates and state (isZero,
         * isInteger, isNegative, factorize, random state) that the instance methods call.
         */
        val util = Rounding2()

        /** The shared arithmetic (Rounding2.getCurrentArithmetic), as ExpressionUtils reaches it. */
        fun getInstance(): BigRealMath = util.getCurrentArithmetic()

        /** [value] rounded to [scale] decimals by the shared arithmetic (ExpressionUtils rounds out float noise). */
        fun roundScaled(value: BigDecimal, scale: Int): BigDecimal = util.getCurrentArithmetic().roundScaled(value, scale)
        /**
         * 105 significant digits with HALF_UP, used to derive the pi fractions below.
         */
        val highContext = MathContext(105, RoundingMode.HALF_UP)
        /**
         * pi and euler are parsed from text supplied by other helpers; text that BigDecimal cannot
         * parse would throw NumberFormatException during companion initialisation.
         */
        val pi: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val euler: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val preset01: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val preset02: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val preset03: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val preset04: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val preset05: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val preset06: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val preset07: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val preset08: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val preset09: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val preset10: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val preset11: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val preset12: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val preset13: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val preset14: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val preset15: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val preset16: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val preset17: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val preset18: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val preset19: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val preset20: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val preset21: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val preset22: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val preset23: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val preset24: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val preset25: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val preset26: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val preset27: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        /**
         * ln 10 and ln 2, added back by lnSeries after it scales its argument by a power of ten or
         * halves it.
         */
        val lnTen: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val lnTwo: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        /**
         * sqrtValue rejects arguments below this bound with DOMAIN.
         */
        val lowerInputBound: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val minusHundred: BigDecimal = BigDecimal.valueOf(-100L)
        val minusNinety: BigDecimal = BigDecimal.valueOf(-90L)
        val preset28: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val preset29: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val preset30: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        /**
         * Lower range edge of an unsigned non-decimal base, returned by offsetValue and used in
         * clampValue's series-mode flush band.
         */
        val unsignedMin: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val preset31: BigDecimal = BigDecimal("")
        /**
         * Subtracted from n in the exponent of each naturalLog series term.
         */
        val termOffset: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val two: BigDecimal = BigDecimal.valueOf(2L)
        val three: BigDecimal = BigDecimal.valueOf(3L)
        fun two(): BigDecimal = two
        fun three(): BigDecimal = three
        val four: BigDecimal = BigDecimal.valueOf(4L)
        val five: BigDecimal = BigDecimal.valueOf(5L)
        val six: BigDecimal = BigDecimal.valueOf(6L)
        val eight: BigDecimal = BigDecimal.valueOf(8L)
        val nine: BigDecimal = BigDecimal.valueOf(9L)
        val twelve: BigDecimal = BigDecimal.valueOf(12L)
        val fifteen: BigDecimal = BigDecimal.valueOf(15L)
        val sixteen: BigDecimal = BigDecimal.valueOf(16L)
        val eighteen: BigDecimal = BigDecimal.valueOf(18L)
        val twenty: BigDecimal = BigDecimal.valueOf(20L)
        val twentyOne: BigDecimal = BigDecimal.valueOf(21L)
        val twentyTwoHalf: BigDecimal = BigDecimal.valueOf(22.5)
        val twentyFive: BigDecimal = BigDecimal.valueOf(25L)
        val twentySeven: BigDecimal = BigDecimal.valueOf(27L)
        val thirty: BigDecimal = BigDecimal.valueOf(30L)
        val thirtyThree: BigDecimal = BigDecimal.valueOf(33L)
        val thirtySix: BigDecimal = BigDecimal.valueOf(36L)
        val forty: BigDecimal = BigDecimal.valueOf(40L)
        val fortyFive: BigDecimal = BigDecimal.valueOf(45L)
        val fifty: BigDecimal = BigDecimal.valueOf(50L)
        val fiftyFour: BigDecimal = BigDecimal.valueOf(54L)
        val sixty: BigDecimal = BigDecimal.valueOf(60L)
        val sixtySevenHalf: BigDecimal = BigDecimal.valueOf(67.5)
        val seventyTwo: BigDecimal = BigDecimal.valueOf(72L)
        val seventyFive: BigDecimal = BigDecimal.valueOf(75L)
        val eighty: BigDecimal = BigDecimal.valueOf(80L)
        val ninety: BigDecimal = BigDecimal.valueOf(90L)
        val hundred: BigDecimal = BigDecimal.valueOf(100L)
        val oneThirtyFive: BigDecimal = BigDecimal.valueOf(135L)
        val oneFifty: BigDecimal = BigDecimal.valueOf(150L)
        val oneSixty: BigDecimal = BigDecimal.valueOf(160L)
        val oneEighty: BigDecimal = BigDecimal.valueOf(180L)
        val twoHundred: BigDecimal = BigDecimal.valueOf(200L)
        val twoFiftySix: BigDecimal = BigDecimal.valueOf(256L)
        val threeSixty: BigDecimal = BigDecimal.valueOf(360L)
        val fourHundred: BigDecimal = BigDecimal.valueOf(400L)
        val sevenSixtyEight: BigDecimal = BigDecimal.valueOf(768L)
        val thousand: BigDecimal = BigDecimal.valueOf(1000L)
        val kibi: BigDecimal = BigDecimal.valueOf(1024L)
        val hour: BigDecimal = BigDecimal.valueOf(3600L)
        val tenThousand: BigDecimal = BigDecimal.valueOf(10000L)
        val hundredThousand: BigDecimal = BigDecimal.valueOf(100000L)
        val million: BigDecimal = BigDecimal.valueOf(1000000L)
        val minusHalfPi: BigDecimal = pi.divide(two, highContext).negate()
        /**
         * 2 * pi with no context, so it keeps every digit of pi; the trig series reduce their
         * radian angle by it.
         */
        val tau: BigDecimal = pi.multiply(two)
        /**
         * halfPi and quarterPi are rounded to 105 digits by highContext.
         */
        val halfPi: BigDecimal = pi.divide(two, highContext)
        val quarterPi: BigDecimal = pi.divide(BigDecimal.valueOf(4L), highContext)
        /**
         * Int bounds as decimals; divideByPowerMod passes an integer degree as a root index only
         * while its magnitude is below intMax.
         */
        val intMin: BigDecimal = BigDecimal.valueOf(-2147483648L)
        val intMax: BigDecimal = BigDecimal.valueOf(2147483647L)
        /**
         * cosSeries and sinSeries throw ANGLE_RANGE for inputs whose magnitude exceeds this,
         * before converting to radians.
         */
        val trigLimit: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        /**
         * roundScaled returns magnitudes above roundingLimit unchanged and settles nonzero values
         * within roundingEpsilon of zero by rounding mode alone.
         */
        val roundingLimit: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val roundingEpsilon: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        /**
         * splitScaled rejects magnitudes at or above fractionMax or at or below fractionMin with
         * DOMAIN.
         */
        val fractionMax: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val fractionMin: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        /**
         * Returned by ratioOf when exactly one operand is zero.
         */
        val zeroRatio: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val largeInteger: BigInteger = BigInteger(DecimalPair2.unscramble(""))
        val largeDecimal: BigDecimal = BigDecimal(largeInteger)
        /**
         * power multiplies out integer factorials below this (10000); productRange switches to a
         * quotient of power results when its span exceeds it.
         */
        val factorialLimit: BigDecimal = tenThousand
        // named bounds read by BigDecimalHelper (the util); hidden like the presets above
        val aBound: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val aCons: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val bBound: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val bBoundAlt: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val boundK: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val caBound: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val dotBound: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val defaultBound: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val eaBound: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val eaBoundAlt: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val ecBound: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val expBound: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val gaBound: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val kBound: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val kaBound: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val largeBound: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val mcBound: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val nLimit: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val oBound: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val oaBound: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val offsetB: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val pBoundAlt: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val pValue: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val powBound: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val quarterBound: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val rBound: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val ratioHigh: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val ratioLow: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val ratioMid: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val rootBound: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val sinBound: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val tinyBound: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val tinyEpsilon: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val threshold: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        /** The parts of a binary step of pi between two minor grid lines of a graph (AxisChartView). */
        val minorTickDivisor: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val xaBound: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val yBound: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val zeroDec: BigDecimal = BigDecimal(SignatureKeys.decode(""))
        val zeroOffset: BigDecimal = BigDecimal(DecimalPair2.unscramble(""))
        val lock: Any = Any()
        var sharedStamp: Long = -1L
        var sharedState: Int = 0
        var sharedInstance: BigRealMath? = null
    }

    /**
     * Duplicate of the configuration and derived bounds with fresh MathContext objects of the same
     * precision and rounding mode; init must have run, since all three contexts are dereferenced.
     */
    fun copy(): BigRealMath {
        val result = BigRealMath()
        result.isOpen = isOpen
        result.workPrecision = workPrecision
        result.ioPrecision = ioPrecision
        result.workContext = MathContext(workContext!!.precision, workContext!!.roundingMode)
        result.outContext = MathContext(outContext!!.precision, outContext!!.roundingMode)
        result.auxContext = MathContext(auxContext!!.precision, auxContext!!.roundingMode)
        result.base = base
        result.isReduced = isReduced
        result.digits = digits
        result.exponent = exponent
        result.baseValue = baseValue
        result.minValue = minValue
        result.lowerLimit = lowerLimit
        result.negLower = negLower
        result.lowerCut = lowerCut
        result.upperBound = upperBound
        result.order = order
        result.seriesFlag = seriesFlag
        return result
    }

    /**
     * radix^n, halved when half is set; halving always terminates, so the exact divide cannot
     * throw. Radix 2, n 8, half gives 128.
     */
    fun powerOfBase(radixBase: Direction, n: Int, half: Boolean): BigDecimal {
        val pow = BigDecimal.valueOf(radixBase.radix().toLong()).pow(n)
        return if (half) pow.divide(two) else pow
    }

    /**
     * Lower range edge for a non-decimal base: unsignedMin when not signed, otherwise -value - 1,
     * so baseValue 128 gives -129 and the open range admits -128..127.
     */
    fun offsetValue(value: BigDecimal, isSigned: Boolean): BigDecimal {
        return if (!isSigned) unsignedMin else value.negate().subtract(BigDecimal.ONE)
    }

    /**
     * Ratio of the larger magnitude to the smaller, so the result is at least 1: (3, -12) gives 4.
     * Both zero gives 1; exactly one zero gives zeroRatio, as no finite ratio exists.
     */
    fun ratioOf(num: BigDecimal, denom: BigDecimal): BigDecimal {
        val a = num.abs()
        val b = denom.abs()
        if (a.signum() == 0) return if (b.signum() == 0) BigDecimal.ONE else zeroRatio
        if (b.signum() == 0) return zeroRatio
        if (b.signum() != 0 && a >= b) {
            return a.divide(b, workContext)
        }
        return b.divide(a, workContext)
    }

    /**
     * With isLong, 10^exp formed through a double and a Long (exp 3 gives 1000); otherwise the
     * digit count itself as a decimal.
     */
    fun powerOfTenText(isLong: Boolean, digitCount: Int, exp: Int): BigDecimal {
        val s = if (isLong) "" + 10.0.pow(exp).toLong().toString() else "" + digitCount
        return BigDecimal(s)
    }

    fun negate2(value: BigDecimal): BigDecimal {
        return value.negate()
    }

    /**
     * Fixes base, digits and exponent, derives both precisions, then fills the range fields for
     * the chosen mode; digits 12 gives working precision 29, output 27 and auxiliary 15.
     */
    fun init(newBase: Direction, isOpenFlag: Boolean, digitCount: Int, exp: Int, isReducedFlag: Boolean) {
        digits = digitCount
        exponent = exp
        // Twice the digit count held between 10 and 100: digits 3 gives 10, digits 70 gives 100.
        val m = min(max(digits * 2, 10), 100)
        base = newBase
        isReduced = isReducedFlag
        workPrecision = m + 5
        ioPrecision = m + 3
        workContext = MathContext(workPrecision, RoundingMode.HALF_UP)
        outContext = MathContext(ioPrecision, RoundingMode.HALF_UP)
        auxContext = MathContext(digits + 3, RoundingMode.HALF_UP)
        // Decimal mode: bounds from the open flag and exponent, a flush band from lowerLimit,
        // ratio bound lowerCut + 1 (20 for digits 12), and no bit width.
        if (newBase == Direction.DECIMAL) {
            baseValue = powerOfTenText(isOpenFlag, digits, exp)
            minValue = negate2(baseValue!!)
            lowerLimit = BigDecimal((if (isOpenFlag) "" + (10.0.pow(exp.toDouble()) - 1).toLong().toString() else "" + digits))
            negLower = negate2(lowerLimit!!)
            lowerCut = BigDecimal("" + significantDigits())
            upperBound = lowerCut!!.add(BigDecimal.ONE)
            order = 0
            seriesFlag = false
        } else {
            // Non-decimal mode: an integer range from the radix power, no decimal flush or ratio
            // bounds, a bit width for shifts, and seriesFlag so output is floored.
            baseValue = powerOfBase(newBase, digits, isReduced)
            minValue = offsetValue(baseValue!!, isReduced)
            lowerLimit = null
            negLower = null
            lowerCut = null
            upperBound = null
            order = BitWidth.size(newBase, digits)
            seriesFlag = true
        }
    }

    /**
     * True for an integer whose magnitude leaves remainder 1 modulo 2: 7 and -7 give true, while
     * 7.5 leaves 1.5 and gives false.
     */
    fun isOddInteger(value: BigDecimal): Boolean {
        // Magnitudes beyond 10^120 count as not odd without computing a remainder.
        if (magnitude(value) > 120) return false
        val rem: BigDecimal
        try {
            // remainder throws ArithmeticException when the integer quotient needs more digits
            // than workContext holds; that is reported as DOMAIN.
            rem = value.abs().remainder(two, workContext)
        } catch (e: ArithmeticException) {
            throw CalcException(ErrorCode2.DOMAIN)
        }
        return rem.compareTo(BigDecimal.ONE) == 0
    }

    /**
     * Three cases: a non-decimal output result is rounded to ioPrecision if longer, then floored
     * to an integer; a working result is rounded to workPrecision only when longer; a decimal
     * output result is rounded to ioPrecision only when longer.
     */
    fun roundTo(value: BigDecimal, inWorkContext: Boolean): BigDecimal {
        val result: BigDecimal
        if (seriesFlag && !inWorkContext) {
            var r = value
            if (getPrecision(r) > ioPrecision) r = r.round(outContext)
            result = floorValue(r)
        } else {
            if (inWorkContext) {
                if (getPrecision(value) > workPrecision) {
                    result = value.round(workContext)
                } else {
                    return value
                }
            } else {
                var r = value
                if (getPrecision(value) > ioPrecision) {
                    r = value.round(outContext)
                }
                return r
            }
        }
        return result
    }

    /**
     * Decimal exponent of the leading digit, floor(log10 |value|), and 0 for zero: it starts from
     * -scale, then divides the unscaled magnitude by ten until it is below 10. 1234.5 starts at -1
     * with 12345 and ends at 3; 0.05 starts at -2 with 5 and stays -2.
     */
    fun magnitude(value: BigDecimal): Int {
        var decimals = -value.scale()
        var abs = value.scaleByPowerOfTen(-decimals).abs()
        if (abs.compareTo(BigDecimal.ZERO) == 0) {
            return 0
        } else if (abs.compareTo(BigDecimal.TEN) > -1) {
            while (abs.compareTo(BigDecimal.TEN) > -1) {
                ++decimals
                abs = abs.divide(BigDecimal.TEN)
            }
        } else if (abs.compareTo(BigDecimal.ONE) <= -1) {
            while (abs.compareTo(BigDecimal.ONE) <= -1) {
                --decimals
                abs = abs.multiply(BigDecimal.TEN)
            }
        }
        return decimals
    }

    /**
     * True when x and y are zero or share a sign and their ratioOf result is below the bound
     * (limit, else upperBound); addValues and subtractValues return zero when it holds. With
     * inExpRange, magnitudes at or below lowerCut count as zero first.
     */
    fun isSmaller(x: BigDecimal, y: BigDecimal, inExpRange: Boolean, limit: BigDecimal? = null): Boolean {
        val bound = limit ?: upperBound
        if (bound == null || lowerCut == null) return false
        var x2 = x
        var y2 = y
        if (x.signum() == 0 || y.signum() == 0 || x.signum() == y.signum()) {
            if (inExpRange) {
                if (x.abs().compareTo(lowerCut) <= 0) x2 = BigDecimal.ZERO
                if (y.abs().compareTo(lowerCut) <= 0) y2 = BigDecimal.ZERO
            }
            if (ratioOf(x2, y2) < bound) return true
        }
        return false
    }

    /**
     * Exponent of the leading digit as precision - scale - 1, without a loop: 1234.5 (precision 5,
     * scale 1) gives 3, 0.05 gives -2, and a zero gives -scale.
     */
    fun getDecimalExponent(value: BigDecimal): Int {
        val scale = value.scale()
        return value.precision() - scale - 1
    }

    /**
     * Signed wrap for a non-decimal base: when isReduced, values at or above half of radix^digits
     * lose the full power, so radix 2 with 8 digits maps 200 to -56 and leaves 127; unsigned mode
     * returns the value unchanged.
     */
    fun reduceMod(value: BigDecimal, radixBase: Direction? = base, digitCount: Int = digits): BigDecimal {
        var result = value
        if (isReduced) {
            val power = BigDecimal.valueOf(radixBase!!.radix().toLong()).pow(digitCount)
            val half = power.divide(two)
            if (result.compareTo(half) != -1) {
                result = result.subtract(half.multiply(two))
            }
        }
        return result
    }

    /**
     * Range gate applied before finish: inside the open interval (minValue, baseValue) the value
     * is kept, except that nonzero values in the flush band become zero. Outside, it saturates to
     * the nearer bound when isOpen, else throws OVERFLOW in decimal mode and OUT_OF_RANGE
     * otherwise.
     */
    fun clampValue(value: BigDecimal): BigDecimal {
        if (value.compareTo(baseValue) < 0 && value.compareTo(minValue) > 0) {
            var result = value
            // Flush band: decimal mode uses (negLower, lowerLimit); a non-decimal base uses
            // (unsignedMin, 1).
            if ((!seriesFlag && value.compareTo(lowerLimit) < 0 && value.compareTo(negLower) > 0 ||
                        seriesFlag && value.compareTo(BigDecimal.ONE) < 0 && value.compareTo(unsignedMin) > 0) &&
                !util.isZero(value)
            ) {
                result = BigDecimal.ZERO
            }
            return result
        }
        return when {
            // Saturation picks the bound on the value's side, so a large negative becomes
            // minValue.
            isOpen -> if (value.signum() > 0) baseValue!! else minValue!!
            base == Direction.DECIMAL -> throw CalcException(ErrorCode2.OVERFLOW)
            else -> throw CalcException(ErrorCode2.OUT_OF_RANGE)
        }
    }

    /**
     * Convergence test for the series loops: compares the plain-text forms of both values cut to
     * workPrecision characters, widened by two flags computed from p's text only; a string shorter
     * than the cut is taken whole, and equal prefixes end the loop.
     */
    fun sameLeadingDigits(p: BigDecimal, q: BigDecimal): Boolean {
        val digitCount: Int = workPrecision
        val a = p.toPlainString()
        val b = q.toPlainString()
        val effDigits = digitCount + (if (a.indexOf(SignatureKeys.decode("")) == 0) 1 else 0) + (if (a.indexOf("") != -1) 1 else 0)
        val ca = a.substring(0, if (effDigits > a.length) a.length else effDigits)
        val cb = b.substring(0, if (effDigits > b.length) b.length else effDigits)
        return ca == cb
    }

    /**
     * Moves a value between two NamedValue frames. Each side's active flag negates, tolerance
     * offsets, fixed flag inverts and value scales, applied on the way in and undone on the way
     * out. With no flags or tolerance, from value 1 and to value 1000 turn 5 into 0.005.
     */
    fun convertFrame(value: BigDecimal, from: NamedValue, to: NamedValue): BigDecimal {
        if (from == to) return value
        var input = value
        if (from.active) input = input.negate()
        var shifted = input.add(from.tolerance, workContext)
        if (from.fixed) {
            // Zero stays zero instead of being inverted into a division by zero.
            shifted = if (shifted.signum() == 0) BigDecimal.ZERO else BigDecimal.ONE.divide(shifted, workContext)
        }
        var converted = shifted.multiply(from.value, workContext).divide(to.value, workContext)
        if (to.fixed) {
            converted = if (converted.signum() == 0) BigDecimal.ZERO else BigDecimal.ONE.divide(converted, workContext)
        }
        converted = converted.subtract(to.tolerance, workContext)
        if (to.active) converted = converted.negate()
        // range check only; the unclamped value is rounded and returned
        clampValue(converted)
        return finish(converted)
    }

    /**
     * Significant digits ignoring trailing zeros: 1200 and 1.200 both give 2.
     */
    fun getPrecision(value: BigDecimal): Int {
        return value.stripTrailingZeros().precision()
    }

    /**
     * Maps a negative integer to its unsigned pattern by adding radix^digits (halving and doubling
     * leave the power unchanged): radix 2 with 8 digits maps -56 to 200 and -1 to 255.
     * Non-negative values pass through.
     */
    fun reduceNeg(value: BigDecimal, radixBase: Direction? = base, digitCount: Int = digits): BigDecimal {
        var result = value
        if (result.signum() == -1) {
            val power = BigDecimal.valueOf(radixBase!!.radix().toLong()).pow(digitCount)
            result = power.divide(two).multiply(two).add(result)
        }
        return result
    }

    /**
     * True when the value leaves remainder zero modulo 2, so 6 and -4 give true, 7 and 2.5 false;
     * magnitudes beyond 10^120 count as true. divideByPowerMod and integerPower use it to tell
     * even exponents.
     */
    fun isHalfInteger(value: BigDecimal): Boolean {
        if (magnitude(value) > 120) return true
        return try {
            val remainder = value.remainder(two, workContext)
            util.isZero(remainder)
        } catch (e: ArithmeticException) {
            throw CalcException(ErrorCode2.DOMAIN)
        }
    }

    /**
     * True when the magnitudes differ by more decimal orders than significantDigits(); with a zero
     * operand the other one's magnitude is tested. At output precision 27 the limit is 19, so 1e25
     * against 1 gives true.
     */
    fun isGreaterMagnitude(num: BigDecimal, denom: BigDecimal): Boolean {
        val mag = if (util.isZero(num)) magnitude(denom) else if (util.isZero(denom)) magnitude(num) else magnitude(ratioOf(num, denom))
        return mag > significantDigits()
    }

    /**
     * Output rounding via roundTo, which in a non-decimal base also floors to an integer.
     */
    fun finish(value: BigDecimal): BigDecimal {
        return roundTo(value, false)
    }

    /**
     * ioPrecision - 8, so 19 for ioPrecision 27; decimal init stores it as lowerCut.
     */
    fun significantDigits(): Int {
        return ioPrecision - 8
    }

    fun isAbsLessEq(a: BigDecimal, b: BigDecimal): Boolean {
        return a.abs() <= b
    }

    /**
     * Remainder moved into [0, |divisor|): -7 mod 3 gives -1 + 3 = 2, and 7 mod -3 gives 1. A zero
     * divisor throws DIVISION_BY_ZERO; in decimal mode an |x| of 10^digits or more throws
     * MODULO_RANGE.
     */
    fun modulo(x: BigDecimal, divisor: BigDecimal): BigDecimal {
        if (util.isZero(divisor)) throw CalcException(ErrorCode2.DIVISION_BY_ZERO)
        if (base == Direction.DECIMAL) {
            val threshold = BigDecimal.ONE.scaleByPowerOfTen(digits)
            if (x.abs() >= threshold) throw CalcException(ErrorCode2.MODULO_RANGE)
        }
        val result: BigDecimal
        try {
            // A quotient too long for workContext makes remainder throw, reported as DOMAIN.
            val remainder = x.remainder(divisor, workContext)
            result = if (util.isNegative(remainder)) remainder.add(divisor.abs(), workContext) else remainder
        } catch (e: ArithmeticException) {
            throw CalcException(ErrorCode2.DOMAIN)
        }
        return finish(clampValue(result))
    }

    /**
     * x - y. When the leading-digit exponents differ by more than 120, the smaller operand lies
     * beyond any working precision (at most 105), so the larger one or -y is returned unrounded:
     * 1e200 - 1 gives 1e200. Otherwise isSmaller can return zero; else the difference is clamped
     * and rounded.
     */
    fun subtractValues(x: BigDecimal, y: BigDecimal): BigDecimal {
        val exp1: Int = getDecimalExponent(x)
        val exp2: Int = getDecimalExponent(y)
        if (abs(exp1 - exp2) > 120) {
            return when {
                // x zero returns -y; y zero or the larger x returns x.
                x.signum() == 0 -> y.negate()
                y.signum() == 0 || exp1 > exp2 -> x
                else -> y.negate()
            }
        }
        if (isSmaller(x, y, false, null)) return BigDecimal.ZERO
        val difference: BigDecimal = x.subtract(y, workContext)
        return finish(clampValue(difference))
    }

    /**
     * A zero divisor throws; a zero dividend returns zero without dividing; otherwise the quotient
     * at working precision is clamped and rounded.
     */
    fun divideValues(x: BigDecimal, y: BigDecimal): BigDecimal {
        if (util.isZero(y)) throw CalcException(ErrorCode2.DIVISION_BY_ZERO)
        if (util.isZero(x)) return BigDecimal.ZERO
        val quotient: BigDecimal = x.divide(y, workContext)
        return finish(clampValue(quotient))
    }

    /** The context of the working precision. */
    fun mathContext(): MathContext = workContext!!

    /** The value moved away from zero by the relative tolerance. */
    fun growMagnitude(value: BigDecimal, tolerance: BigDecimal): BigDecimal =
        value.multiply(BigDecimal.ONE.add(tolerance), workContext)

    /** The value moved towards zero by the relative tolerance. */
    fun shrinkMagnitude(value: BigDecimal, tolerance: BigDecimal): BigDecimal =
        value.multiply(BigDecimal.ONE.subtract(tolerance), workContext)

    /** The value rounded to the given number of significant digits. */
    fun roundTo(value: BigDecimal, digits: Int): BigDecimal = value.round(MathContext(digits))

    /** Whether the two values agree to the output precision (one unit in its last digit), relative where set. */
    fun nearlyEquals(x: BigDecimal, y: BigDecimal, relative: Boolean): Boolean =
        approximatelyEqual(x, y, relative, BigDecimal.ONE.movePointLeft(ioPrecision))

    /** Whether the two values agree within the tolerance: relative to the larger size where relative is set. */
    fun approximatelyEqual(x: BigDecimal, y: BigDecimal, relative: Boolean, tolerance: BigDecimal): Boolean {
        val difference = x.subtract(y).abs()
        // A relative limit scales the tolerance by the larger magnitude: tolerance 0.01 with 100
        // and 99.5 allows 1, and the difference 0.5 passes.
        val limit = if (relative) tolerance.multiply(x.abs().max(y.abs())) else tolerance
        return difference <= limit
    }

    /**
     * Product at working precision, then range gate and output rounding.
     */
    fun multiplyValues(x: BigDecimal, y: BigDecimal): BigDecimal {
        val product: BigDecimal = x.multiply(y, workContext)
        return finish(clampValue(product))
    }

    /**
     * x + y with subtractValues' shortcuts: an exponent gap of more than 120 returns the larger
     * operand, and isSmaller against -y can return zero before the sum is clamped and rounded.
     */
    fun addValues(x: BigDecimal, y: BigDecimal): BigDecimal {
        val exp1: Int = getDecimalExponent(x)
        val exp2: Int = getDecimalExponent(y)
        if (abs(exp1 - exp2) > 120) {
            return if (x.signum() == 0) y
            else if (y.signum() == 0 || exp1 > exp2) x
            else y
        }
        val negated: BigDecimal = negate2(y)
        if (isSmaller(x, negated, false, null)) return BigDecimal.ZERO
        val sum: BigDecimal = x.add(y, workContext)
        return finish(clampValue(sum))
    }

    // (z + n)^(z + 1/2) * e^-(z + n) times a finite series of n - 1 alternating terms
    fun naturalLog(value: BigDecimal): BigDecimal {
        return try {
            // Terms are summed at twice the working precision; only the final result goes through
            // clampValue and output rounding.
            val highPrecision: Int = workContext!!.precision * 2
            val mc: MathContext = MathContext(highPrecision, workContext!!.roundingMode)
            // The term count is 1.3 times the working precision: 29 gives 37, so the loop adds
            // terms 1..36.
            val termCount: Int = workContext!!.precision * 13 / 10
            val shift: BigDecimal = BigDecimal.valueOf(termCount.toLong())
            val twoPiWide: BigDecimal = pi.multiply(two, mc)
            // Starts from the square root of 2 pi, since divideByPowerMod with degree 2 takes a
            // root, which it also rounds to output precision.
            var sum: BigDecimal = divideByPowerMod(twoPiWide, two)
            var alternate: Boolean = false
            for (n: Int in 1 until termCount) {
                val q: BigDecimal = BigDecimal.valueOf(n.toLong())

                // Term n is (a - n)^(n - termOffset) * e^(a - n) / (n - 1)!, with sign alternating
                // from positive, divided by (value + n), where a is the term count.
                val bin: BigDecimal = BigDecimalMath
                    .pow(BigDecimal.valueOf((termCount - n).toLong()), q.subtract(termOffset, mc), mc)
                    .multiply(BigDecimalMath.exp(BigDecimal.valueOf((termCount - n).toLong()), mc), mc)
                    .divide(BigDecimalMath.factorial(n - 1), mc)
                    .let { if (alternate) it.negate() else it }
                    .divide(value.add(q), mc)
                sum = sum.add(bin, mc)
                alternate = alternate.not()
            }
            // Final factor (value + a)^(value + 1/2) * e^-(value + a) times the series; an
            // ArithmeticException from the library calls becomes OVERFLOW.
            val bin: BigDecimal = BigDecimalMath
                .pow(value.add(shift, mc), value.add(BigDecimal.valueOf(0.5), mc), mc)
                .multiply(BigDecimalMath.exp(value.negate().subtract(shift, mc), mc), mc)
                .multiply(sum, mc)
            finish(clampValue(bin))
        } catch (e: ArithmeticException) {
            throw CalcException(ErrorCode2.OVERFLOW)
        }
    }

    // ln z = 2 * atanh((z - 1) / (z + 1)), after scaling z into [1, 5]
    fun lnSeries(value: BigDecimal): BigDecimal {
        // Only positive arguments are accepted; zero and negatives throw DOMAIN.
        if (value.signum() != 1) throw CalcException(ErrorCode2.DOMAIN)
        var shift = 0
        var useShift = false
        var z = value
        // Outside [1, 10] the value is divided by 10^magnitude into [1, 10); above 5 it is halved
        // once more, so z ends in [1, 5] and y = (z - 1) / (z + 1) is at most 2/3. 250 becomes 2.5
        // with shift 2; 8 becomes 4, with ln 2 added back later.
        if (!(value.compareTo(BigDecimal.TEN) < 1 && value.compareTo(BigDecimal.ONE) > -1)) {
            shift = magnitude(value)
            z = value.scaleByPowerOfTen(-shift)
        }
        if (z.compareTo(five) >= 1) {
            z = z.divide(two, workContext)
            useShift = true
        }
        val zm1 = z.subtract(BigDecimal.ONE, workContext)
        val zp1 = z.add(BigDecimal.ONE, workContext)
        val y = zm1.divide(zp1, workContext)
        var prev: BigDecimal? = null
        var sum = y
        var term = y
        var k = 1
        // Each pass multiplies the term by y^2 and adds it over the next odd k, until two
        // successive sums agree by sameLeadingDigits.
        while (prev == null || !sameLeadingDigits(sum, prev)) {
            k += 2
            term = term.multiply(y, workContext).multiply(y, workContext)
            val next = sum.add(term.divide(BigDecimal.valueOf(k.toLong()), workContext), workContext)
            prev = sum
            sum = next
        }
        var result = sum.multiply(two, workContext)
        // Undoes the scaling: adds shift * ln 10 and, when halved, ln 2.
        if (shift != 0) {
            val adj = BigDecimal.valueOf(shift.toLong()).multiply(lnTen, workContext)
            result = result.add(adj, workContext)
        }
        if (useShift) {
            result = result.add(lnTwo, workContext)
        }
        return result
    }

    /**
     * The fractional digits of successive nextRandom doubles, each cut at any exponent mark, are
     * concatenated until one past the requested count. Decimal mode parses 106 digits as an
     * integer; a non-decimal base takes digits * log10(radix) + 1 digits (10 for radix 16, 8
     * digits), reduces them modulo baseValue and clamps.
     */
    fun randomDecimal(): BigDecimal {
        val radixBase = base
        val requested: Int
        var accum: String
        val maxLen: Int
        if (radixBase == Direction.DECIMAL) {
            requested = 105
            accum = ""
            maxLen = 106
        } else {
            requested = (digits * log10(radixBase!!.radix().toDouble())).toInt() + 1
            accum = ""
            maxLen = requested
        }
        while (accum.length < requested + 1) {
            // substring(2) drops the two characters before the fractional digits of the double's
            // text.
            var s = nextRandom().toString().substring(2)
            var idx = s.indexOf('E')
            if (idx == -12) idx = s.indexOf('e')
            if (idx != -1) s = s.substring(0, idx)
            accum += s
        }
        val trimmed = accum.substring(0, min(maxLen, accum.length))
        val number = try {
            BigDecimal(trimmed)
        } catch (ex: Exception) {
            // A digit string BigDecimal cannot parse is rethrown as NumberFormatException carrying
            // the text.
            throw NumberFormatException("" + trimmed)
        }
        return if (base == Direction.DECIMAL) number else clampValue(number.remainder(baseValue))
    }

    /**
     * Whole numbers 0..9999 give n!, so 0 gives 1; non-integers go to naturalLog, negative
     * integers throw DOMAIN, and magnitudes above Int.MAX_VALUE throw OVERFLOW.
     */
    fun power(value: BigDecimal): BigDecimal {
        if (value.abs().compareTo(BigDecimal(Int.MAX_VALUE)) >= 1) throw CalcException(ErrorCode2.OVERFLOW)
        if (util.isInteger(value) && value.signum() >= 0 && value.compareTo(factorialLimit) < 0) {
            var product = BigDecimal.ONE
            var current = BigDecimal.ONE
            val intCount: Int = value.toInt()
            for (i: Int in 1..intCount) {
                // Each factor checks for interruption, so a long product can be cancelled.
                CancellationChecker().checkInterrupted()
                product = product.multiply(BigDecimal.valueOf(i.toLong()), workContext)
                // fold the partial product in every ten factors
                if (i / 10 * 10 == i) {
                    // Folding through clampValue detects overflow every ten factors, not only at
                    // the end: for 12, 10! moves into current and the remaining 11 * 12 = 132 is
                    // multiplied in last.
                    val derived: BigDecimal = current.multiply(product, workContext)
                    current = clampValue(derived)
                    product = BigDecimal.ONE
                }
            }
            return clampValue(current.multiply(product, workContext))
        } else {
            if (value.signum() < 0 && util.isInteger(value)) throw CalcException(ErrorCode2.DOMAIN)
            return naturalLog(value)
        }
    }

    /**
     * 1 / value at working precision, clamped and rounded; zero throws DIVISION_BY_ZERO.
     */
    fun reciprocal(value: BigDecimal): BigDecimal {
        val inverse: BigDecimal
        if (util.isZero(value)) throw CalcException(ErrorCode2.DIVISION_BY_ZERO)
        else {
            inverse = BigDecimal.ONE.divide(value, workContext)
        }
        return finish(clampValue(inverse))
    }

    /**
     * -1, 0 or 1 as a decimal.
     */
    fun signOf(value: BigDecimal): BigDecimal {
        return BigDecimal.valueOf(value.signum().toLong())
    }

    /**
     * Seeds a fresh Random from the millisecond clock. Calls within the same millisecond raise a
     * jitter counter kept in util, so each gets a different seed (jitter 1 adds 1000000000). A new
     * millisecond resets the counter to 0.
     */
    fun nextRandom(): Double {
        var timestamp = System.currentTimeMillis()
        val stored: Pair<Long, Int> = util.randomState()
        val last = stored.first
        var jitter = stored.second
        if (last != timestamp) {
            jitter = 0
        } else {
            jitter++
            timestamp = last
        }
        util.setRandomState(timestamp, jitter)
        val seed = timestamp + jitter * 1000000000
        return Random(seed).nextDouble()
    }

    /**
     * The stored constant at output precision, floored to an integer in a non-decimal base.
     */
    fun eulerValue(): BigDecimal {
        return finish(euler)
    }

    fun piValue(): BigDecimal {
        return finish(pi)
    }

    /**
     * lnSeries passed through roundTo: output precision by default, working precision for
     * intermediate use by powerSeries and logBase.
     */
    fun roundedLog(value: BigDecimal, inWorkContext: Boolean = false): BigDecimal {
        val result = lnSeries(value)
        return roundTo(result, inWorkContext)
    }

    /**
     * Turns a decimal into a Normalizer fraction: a whole part in value (only with mode set and
     * magnitude above 1) plus numerator over denominator for the rest. A negative sign goes on a
     * positive whole part, else on the numerator. Magnitudes outside (fractionMin, fractionMax)
     * throw DOMAIN.
     */
    fun splitScaled(derived: BigDecimal, mode: Boolean): Normalizer {
        var num = derived
        val fraction = Normalizer()
        val negative = derived.signum() == -1
        if (negative) num = derived.abs()
        if (num.compareTo(fractionMax) >= 0 || num.compareTo(fractionMin) <= 0) throw CalcException(ErrorCode2.DOMAIN)
        val whole: Int
        if (num.abs().compareTo(BigDecimal.ONE) > 0 && mode) {
            fraction.value = BigDecimal(num.toBigInteger())
            num = num.subtract(fraction.value)
            // One less than the digit count of the whole part, passed to the repeat detector.
            whole = fraction.value.toString().length - 1
        } else {
            fraction.value = null
            whole = 0
        }
        val text = TextBuilder()
        val derivedText = num.toPlainString()
        text.digits.append(derivedText)
        val repeatCount: Int = DecimalFormatter.instance!!.detectRepeatingPattern(text, whole)
        // Terminating case: numerator over ten times 10^scale, which normalize reduces; 0.25 gives
        // 250/1000 and then 1/4.
        if (repeatCount == 0) {
            val derivedScale = num.scale()
            fraction.denominator = if (derivedScale > 0) BigDecimal.TEN.scaleByPowerOfTen(derivedScale) else BigDecimal.TEN
            fraction.numerator = num.multiply(fraction.denominator)
        } else {
            // Repeating case, for text 0.1666... with decimalPosition 3 and repeatCount 1:
            // nonRepeat 0.1, withRepeat 0.16, lenOld 1, denominators 100 and 1000, so 0.16 * 1000
            // - 0.1 * 100 = 150 over 1000 - 100 = 900, reduced to 1/6.
            val nonRepeat = BigDecimal(derivedText.substring(0, text.decimalPosition))
            val withRepeat = BigDecimal(derivedText.substring(0, text.decimalPosition + repeatCount))
            val lenOld = text.decimalPosition - (derivedText.indexOf('.') + 1)
            val denomOld = BigDecimal.TEN.scaleByPowerOfTen(lenOld)
            val denomNew = BigDecimal.TEN.scaleByPowerOfTen(lenOld + repeatCount)
            fraction.numerator = withRepeat.multiply(denomNew, workContext).subtract(nonRepeat.multiply(denomOld, workContext))
            fraction.denominator = denomNew.subtract(denomOld)
        }
        normalize(fraction)
        // A fraction equal to one is carried into the whole part, leaving numerator zero.
        if (fraction.numerator.compareTo(fraction.denominator) == 0) {
            val wholeVal = fraction.value
            val add = if (wholeVal == null) BigDecimal.ONE else wholeVal.add(BigDecimal.ONE)
            fraction.value = add
            fraction.numerator = BigDecimal.ZERO
        }
        if (negative) {
            val wv = fraction.value
            if (wv != null && wv.signum() == 1) {
                fraction.value = wv.negate()
                return fraction
            }
            fraction.numerator = fraction.numerator.negate()
        }
        return fraction
    }

    /**
     * Converts between degrees, radians and gradians using 180 degrees = pi = 200 gradians at
     * working precision, then output rounding: 90 degrees gives pi/2 or 100 gradians. The same
     * unit returns the value only rounded.
     */
    fun convertAngle(value: BigDecimal, from: Alignment, to: Alignment): BigDecimal {
        var result = value
        if (from == Alignment.DEGREES) {
            if (to == Alignment.RADIANS) result = value.multiply(pi, workContext).divide(oneEighty, workContext)
            if (to == Alignment.GRADIANS) result = value.multiply(BigDecimal.TEN, workContext).divide(nine, workContext)
        }
        if (from == Alignment.RADIANS) {
            if (to == Alignment.GRADIANS) result = value.multiply(twoHundred, workContext).divide(pi, workContext)
            if (to == Alignment.DEGREES) result = value.multiply(oneEighty, workContext).divide(pi, workContext)
        }
        if (from == Alignment.GRADIANS) {
            if (to == Alignment.RADIANS) result = value.multiply(pi, workContext).divide(twoHundred, workContext)
            if (to == Alignment.DEGREES) result = value.multiply(nine, workContext).divide(BigDecimal.TEN, workContext)
        }
        return finish(result)
    }

    /**
     * cos by its Maclaurin series on the radian angle reduced by tau (remainder keeps the sign, so
     * the angle lies in (-tau, tau)). term holds (2k)! and power x^(2k), built step by step; terms
     * are subtracted first, then alternate.
     */
    fun cosSeries(derived: BigDecimal, from: Alignment): BigDecimal {
        // Out-of-range inputs throw before any conversion.
        if (!isAbsLessEq(derived, trigLimit)) throw CalcException(ErrorCode2.ANGLE_RANGE)
        val input = convertAngle(derived, from, Alignment.RADIANS).remainder(tau)

        var sum = BigDecimal.ONE
        var prev: BigDecimal? = null
        var power = BigDecimal.ONE
        var term = BigDecimal.ONE
        var k = 0
        var sign = 1

        while (prev == null || !sameLeadingDigits(sum, prev)) {
            val next = k + 2
            term = term.multiply(BigDecimal.valueOf((k + 1).toLong()), workContext)
                .multiply(BigDecimal.valueOf(next.toLong()), workContext)
            power = power.multiply(input, workContext).multiply(input, workContext)
            val step = power.divide(term, workContext)
            val updated = if (sign == 0) sum.add(step, workContext) else sum.subtract(step, workContext)
            prev = sum
            sum = updated
            k = next
            sign = sign xor 1
        }

        // Sums below 10^(-0.85 * digits) become exactly zero, so cos 90 degrees yields 0, which
        // tanValue then rejects; digits 12 gives 10^-10.
        val epsilon = BigDecimal.ONE.scaleByPowerOfTen((digits * -0.85f).toInt())
        if (sum.abs().compareTo(epsilon) <= -1) sum = BigDecimal.ZERO
        return finish(sum)
    }

    /**
     * sin by the odd Maclaurin series on the angle reduced by tau: denom holds (2k+1)!, power
     * x^(2k+1), and terms are subtracted first, then alternate, until successive sums agree.
     */
    fun sinSeries(derived: BigDecimal, angle: Alignment): BigDecimal {
        if (!isAbsLessEq(derived, trigLimit)) throw CalcException(ErrorCode2.ANGLE_RANGE)
        val input = convertAngle(derived, angle, Alignment.RADIANS).remainder(tau)

        var denom = BigDecimal.ONE
        var prev: BigDecimal? = null
        var sum = input
        var power = input
        var k = 1
        var alt = 1

        while (prev == null || !sameLeadingDigits(sum, prev)) {
            val next = k + 2
            denom = denom.multiply(BigDecimal.valueOf((k + 1).toLong()), workContext)
                .multiply(BigDecimal.valueOf(next.toLong()), workContext)
            power = power.multiply(input, workContext).multiply(input, workContext)
            val term = power.divide(denom, workContext)
            val updated = if (alt == 0) sum.add(term, workContext) else sum.subtract(term, workContext)
            k = next
            prev = sum
            sum = updated
            alt = alt xor 1
        }

        // Same flush threshold as cosSeries, so sin 180 degrees yields exactly 0.
        val tinyEpsilon = BigDecimal.ONE.scaleByPowerOfTen((digits * -0.85f).toInt())
        if (sum.abs().compareTo(tinyEpsilon) <= -1) sum = BigDecimal.ZERO

        return finish(sum)
    }

    /**
     * arcsin in radians on [-1, 1], DOMAIN beyond. Up to magnitude 0.5 arctanSeries is summed
     * directly; larger inputs go through the half-angle form in gammaApprox, whose series argument
     * stays below 0.5.
     */
    fun asinValue(dr: BigDecimal): BigDecimal {
        if (dr.compareTo(BigDecimal.ONE.negate()) <= -1 || dr.compareTo(BigDecimal.ONE) >= 1) throw CalcException(ErrorCode2.DOMAIN)
        val result = if (abs(dr.toDouble()) <= 0.5) arctanSeries(dr) else gammaApprox(dr)
        // In decimal mode, results below lowerLimit in magnitude are flushed to zero.
        return if (!seriesFlag && result.abs().compareTo(lowerLimit) < 0) BigDecimal.ZERO else result
    }

    /**
     * Cartesian to polar: high is the radius and low the angle in the requested unit, both
     * output-rounded. On the y-axis the angle is a quarter turn with y's sign; (0, 0) gives radius
     * 0 and angle 0.
     */
    fun toPolar(x: BigDecimal, y: BigDecimal, unit: Alignment): DecimalPair2 {
        val result = DecimalPair2()
        if (util.isZero(x)) {
            result.high = y.abs()
            when (y.signum()) {
                -1 -> {
                    result.low =
                        if (unit == Alignment.DEGREES) ninety
                        else if (unit == Alignment.RADIANS) halfPi
                        else hundred
                    result.low = result.low.negate()
                }

                1 -> result.low =
                    if (unit == Alignment.DEGREES) ninety
                    else if (unit == Alignment.RADIANS) halfPi
                    else hundred

                else -> result.low = BigDecimal.ZERO
            }
        } else {
            // Radius is the square root of x^2 + y^2, with the squares taken by reciprocalPower
            // with exponent 2.
            result.high = divideByPowerMod(addValues(reciprocalPower(x, two), reciprocalPower(y, two)), two)
            result.low = atanAngle(divideValues(y, x), unit)
            // atan of y/x covers only the right half-plane, so x < 0 shifts the angle by a half
            // turn into the right quadrant: (-1, 1) gives -45 + 180 = 135 degrees, and (-1, 0)
            // gives 180.
            if (x.signum() == -1) {
                val halfTurn =
                    if (unit == Alignment.DEGREES) oneEighty
                    else if (unit == Alignment.RADIANS) pi
                    else twoHundred
                if (result.low.signum() == -1) {
                    result.low = result.low.add(halfTurn)
                } else if (result.low.signum() == 1) {
                    result.low = result.low.subtract(halfTurn)
                } else {
                    result.low = halfTurn
                }
            }
        }
        result.high = finish(result.high)
        result.low = finish(result.low)
        return result
    }

    /**
     * arctan through arcsin: below magnitude 1, atan v = asin(2v / (1 + v^2)) / 2; at 1 it is plus
     * or minus pi/4; above 1, plus or minus pi/2 minus that half, as the double-angle identity
     * holds only up to magnitude 1. For v = sqrt 3, asin(0.866...) = pi/3 gives pi/2 - pi/6 =
     * pi/3.
     */
    fun atanAngle(value: BigDecimal, unit: Alignment): BigDecimal {
        try {
            val ar = value.abs()
            val cmp = ar.compareTo(BigDecimal.ONE)
            val result0: BigDecimal = when {
                cmp < 0 -> {
                    val value2 = value.multiply(value, workContext).add(BigDecimal.ONE)
                    val sinIn = two.multiply(value, workContext).divide(value2, workContext)
                    asinValue(sinIn).divide(two, workContext)
                }

                cmp == 0 -> {
                    if (util.isNegative(value)) quarterPi.negate() else quarterPi
                }

                else -> {
                    val denominatorSquared = value.multiply(value, workContext).add(BigDecimal.ONE)
                    val doubled = two.multiply(value, workContext)
                    val fraction = doubled.divide(denominatorSquared, workContext)
                    val sine = asinValue(fraction)
                    val start = if (value.signum() == -1) halfPi.negate() else halfPi
                    start.subtract(sine.divide(two, workContext))
                }
            }
            return convertAngle(result0, Alignment.RADIANS, unit)
        } catch (e: ArithmeticException) {
            throw CalcException(ErrorCode2.OVERFLOW)
        }
    }

    /**
     * Divisors from the prime factorisation: starting from [1], each prime power multiplies the
     * list as it stood, so 12 = 2^2 * 3 gives 1, 2, 4, 3, 6, 12 in that unsorted order. 0, 1 and
     * -1 give [1]; the value itself is appended if missing.
     */
    fun factorsOf(derived: BigDecimal): List<BigDecimal> {
        val divisors: MutableList<BigDecimal> = ArrayList()
        divisors.add(BigDecimal.ONE)

        if (derived.signum() == 0 || derived.abs().compareTo(BigDecimal.ONE) == 0) return divisors
        val derivedPairs = util.factorize(derived.toBigInteger(), true, false)

        var i = 0
        val j = derivedPairs.size
        while (i < j) {
            expandPowers(divisors, derivedPairs[i])
            i++
        }
        if (!divisors.contains(derived)) divisors.add(derived)
        return divisors
    }

    /**
     * n choose k for integers 0 <= k <= n: the larger of k and n - k becomes chosen, so only n -
     * chosen factors are multiplied and divided. n 10, k 3 gives chosen 7 and 8 * 9 * 10 = 720
     * over 3! = 120.
     */
    fun combinations(n: BigDecimal, k: BigDecimal): BigDecimal {
        if (!util.isInteger(n) || !util.isInteger(k)) throw CalcException(ErrorCode2.NOT_INTEGER)
        if (n.signum() == -1 || k.signum() == -1 || n.compareTo(k) == -1) throw CalcException(ErrorCode2.DOMAIN)
        var chosen = k
        // n / 2 is exact because halving terminates, so 9 gives 4.5.
        if (chosen.compareTo(n.divide(two)) == -1) {
            chosen = n.subtract(chosen)
        }
        val numerator = productRange(chosen.add(BigDecimal.ONE), n)
        return clampValue(numerator.divide(power(n.subtract(chosen)), workContext))
    }

    /**
     * Product from..to inclusive in steps of 1 at working precision, 1 when from exceeds to; spans
     * above factorialLimit use to! / (from - 1)! from power instead.
     */
    fun productRange(from: BigDecimal, to: BigDecimal): BigDecimal {

        var product = BigDecimal.ONE
        var idx = from

        util.isInteger(from)
        util.isInteger(to)

        val diff = to.subtract(from)
        if (diff == BigDecimal.ZERO && from.compareTo(to) != 0) {
            throw CalcException(ErrorCode2.OVERFLOW)
        }

        if (diff.compareTo(factorialLimit) > 0) {
            return divideValues(power(to), power(from.subtract(BigDecimal.ONE)))
        }
        try {
            while (idx.compareTo(to) <= 0) {
                // Each factor checks for interruption.
                CancellationChecker().checkInterrupted()
                product = product.multiply(idx, workContext)
                idx = idx.add(BigDecimal.ONE)
            }
        } catch (e: ArithmeticException) {
            throw CalcException(ErrorCode2.OVERFLOW)
        }

        return product
    }

    /**
     * degree-th root as value^(1/degree) through roundPower, with 1/degree at working precision. A
     * negative value with an odd integer degree is rooted by magnitude and negated, so the cube
     * root of -8 gives -2. An integer degree below intMax is also passed on as the root index
     * powerSeries uses.
     */
    fun divideByPowerMod(value: BigDecimal, degree: BigDecimal): BigDecimal {
        if (util.isZero(degree)) throw CalcException(ErrorCode2.DOMAIN)
        val isReciprocal: Boolean = util.isInteger(degree)
        var input: BigDecimal = value
        var negateResult: Boolean = false
        if (input.signum() == -1 && isReciprocal && !isHalfInteger(degree)) {
            input = input.negate()
            negateResult = true
        }
        val rootIndex: Int = if (isReciprocal && degree.abs().compareTo(intMax) <= -1) degree.abs().toInt()
        else -1
        val inverse = BigDecimal.ONE.divide(degree, workContext)
        var result: BigDecimal = roundPower(input, inverse, rootIndex)
        if (negateResult) result = result.negate()
        return finish(result)
    }

    /**
     * Arithmetic right shift in a non-decimal base: the count is read unsigned and capped at
     * order, then the value is divided by 2^count and floored, so 13 >> 2 gives 3 and -7 >> 1
     * gives -4. Decimal mode throws DECIMAL_BASE.
     */
    fun logWithBase(value: BigDecimal, shiftBy: BigDecimal): BigDecimal {
        var maxBits: BigDecimal
        if (base == Direction.DECIMAL) {
            throw CalcException(ErrorCode2.DECIMAL_BASE)
        }
        util.isInteger(value)
        util.isInteger(shiftBy)
        maxBits = reduceNeg(shiftBy)
        if (maxBits.compareTo(BigDecimal.valueOf(order.toLong())) == 1) {
            maxBits = BigDecimal.valueOf(order.toLong())
        }
        val shiftAmount: Int = reduceNeg(maxBits).toInt()
        val shiftValue: BigDecimal = two.pow(shiftAmount)
        val result: BigDecimal = value.divide(shiftValue, workContext)
        return floorValue(result)
    }

    /**
     * AND, OR and XOR on unsigned patterns from reduceNeg; NAND, NOR and XNOR run as the base
     * operation followed by complement, and reduceMod folds the result back to signed. In 8-bit
     * signed mode -1 AND 5 becomes 255 AND 5 = 5.
     */
    fun bitwiseOp(operator: Operator, first: BigDecimal, second: BigDecimal): BigDecimal {
        var effective: Operator = operator
        if (base == Direction.DECIMAL) {
            throw CalcException(ErrorCode2.DECIMAL_BASE)
        }
        util.isInteger(first)
        util.isInteger(second)
        val X: BigDecimal = reduceNeg(first)
        val Y: BigDecimal = reduceNeg(second)
        var flip: Boolean = false
        when (operator) {
            Operator.NAND -> {
                effective = Operator.AND
                flip = true
            }

            Operator.NOR -> {
                effective = Operator.OR
                flip = true
            }

            Operator.XNOR -> {
                effective = Operator.XOR
                flip = true
            }

            else -> {}
        }
        var resultInt: BigInteger = BigInteger.ZERO
        var x: BigInteger = X.toBigInteger()
        var y: BigInteger = Y.toBigInteger()
        // the operands are combined in chunks of 2^63
        val chunk: BigInteger = BigInteger.valueOf(Long.MAX_VALUE).add(BigInteger.ONE)
        var weight: BigInteger = BigInteger.ONE
        while (true) {
            // Each chunk is below 2^63 and fits a non-negative Long; its result is added back at
            // the chunk's weight.
            val hi: Long = x.remainder(chunk).toLong()
            val lo: Long = y.remainder(chunk).toLong()
            var bits = 0L
            // Stops once both remaining operands are zero, so zero operands give zero at once.
            if (hi == 0L && lo == 0L) {
                val result: BigDecimal = reduceMod(BigDecimal(resultInt))
                if (flip) return complement(result)
                return result
            }
            when (effective) {
                Operator.AND -> bits = hi.and(lo)
                Operator.OR -> bits = hi.or(lo)
                Operator.XOR -> bits = hi.xor(lo)
                else -> {}
            }
            resultInt = resultInt.add(BigInteger.valueOf(bits).multiply(weight))
            weight = weight.multiply(chunk)
            x = x.divide(chunk)
            y = y.divide(chunk)
        }
    }

    /**
     * Rotate left by (b mod order) bits: each step doubles X and carries the top bit (X >= Y, Y
     * being its weight) into the bottom. In 8-bit unsigned mode Y is 128, and 129 rotated once
     * gives 1 * 2 + 1 = 3. Needs a non-decimal base with order above 0.
     */
    fun modMultiply(a: BigDecimal, b: BigDecimal): BigDecimal {
        if (base == Direction.DECIMAL) {
            throw CalcException(ErrorCode2.DECIMAL_BASE)
        }
        util.isInteger(a)
        util.isInteger(b)
        if (order == 0) {
            throw CalcException(ErrorCode2.DECIMAL_BASE)
        }
        val c: BigDecimal = reduceNeg(b).remainder(BigDecimal.valueOf(order.toLong()))
        val count: Int = reduceNeg(c).toInt()
        var X: BigDecimal = reduceNeg(a)
        // Y is half of radix^digits in both modes, because a signed baseValue is already halved.
        val Y: BigDecimal? = if (isReduced) baseValue else baseValue!!.divide(two)
        for (i in 0 until count) {
            val beyond: Boolean = X.compareTo(Y) >= 0
            X = X.remainder(Y).multiply(two)
            if (beyond) X = X.add(BigDecimal.ONE)
        }
        return reduceMod(X)
    }

    /**
     * Left shift by an unsigned count: counts above order give 0; otherwise a * 2^count modulo the
     * full radix power, so in 8 bits 200 << 1 gives 400 mod 256 = 144.
     */
    fun shiftLeft(a: BigDecimal, b: BigDecimal): BigDecimal {
        if (base == Direction.DECIMAL) {
            throw CalcException(ErrorCode2.DECIMAL_BASE)
        }
        util.isInteger(a)
        util.isInteger(b)
        val shift: BigDecimal = reduceNeg(b)
        if (shift.compareTo(BigDecimal.valueOf(order.toLong())) == 1) {
            return BigDecimal.ZERO
        }
        val count: Int = shift.toInt()
        val shifted: BigDecimal = a.multiply(two.pow(count))
        // The modulus is the full radix power in both modes, doubling a signed baseValue.
        val modulus: BigDecimal = if (isReduced) baseValue!!.multiply(two) else baseValue!!
        return shifted.remainder(modulus)
    }

    /**
     * Rotate right by (b mod order) bits: each step halves X and adds the top bit's weight Y when
     * the bit shifted out was 1; in 8-bit unsigned mode 3 rotated once gives 1 + 128 = 129.
     */
    fun remainderValue(a: BigDecimal, b: BigDecimal): BigDecimal {
        if (base == Direction.DECIMAL) {
            throw CalcException(ErrorCode2.DECIMAL_BASE)
        }
        util.isInteger(a)
        util.isInteger(b)
        if (order == 0) {
            throw CalcException(ErrorCode2.DECIMAL_BASE)
        }
        val c: BigDecimal = reduceNeg(b).remainder(BigDecimal.valueOf(order.toLong()))
        val count: Int = reduceNeg(c).toInt()
        var X: BigDecimal = reduceNeg(a)
        val Y: BigDecimal? = if (isReduced) baseValue else baseValue!!.divide(two)
        for (i in 0 until count) {
            val bit: BigDecimal = X.remainder(two)
            X = floorValue(X.divide(two))
            if (bit.compareTo(BigDecimal.ONE) == 0) X = X.add(Y)
        }
        return reduceMod(X)
    }

    /**
     * Bitwise NOT: the all-ones pattern minus the unsigned value, then signed folding; in 8-bit
     * signed mode 5 gives 256 - 5 - 1 = 250, read back as -6.
     */
    fun complement(value: BigDecimal): BigDecimal {
        var cb: BigDecimal
        if (base == Direction.DECIMAL) {
            throw CalcException(ErrorCode2.DECIMAL_BASE)
        }
        util.isInteger(value)
        cb = reduceNeg(value)
        cb = if (isReduced) {
            baseValue!!.multiply(two).subtract(cb).subtract(BigDecimal.ONE)
        } else {
            baseValue!!.subtract(cb).subtract(BigDecimal.ONE)
        }
        return reduceMod(cb)
    }

    /**
     * Parity of the set bits, starting from initial, with each odd step toggling it, so 7 (three
     * bits) from false returns 1. A negative integer first becomes 2 * baseValue + value, its
     * unsigned pattern in signed mode.
     */
    fun parityOf(value: BigDecimal, initial: Boolean): BigDecimal {
        var result: BigDecimal
        var parity = initial
        if (base == Direction.DECIMAL) {
            throw CalcException(ErrorCode2.DECIMAL_BASE)
        }
        Preconditions.check(util.isInteger(value), SignatureKeys.decode(""))
        result = value
        if (util.isNegative(result)) result = baseValue!!.multiply(two).add(result)
        // Subtracting the low bit keeps each halving exact.
        while (!util.isZero(result)) {
            if (isOddInteger(result)) {
                parity = !parity
                result = result.subtract(BigDecimal.ONE)
            }
            result = result.divide(two)
        }
        return if (parity) BigDecimal.ONE else BigDecimal.ZERO
    }

    // the forms the solvers call (calculator.math().subtract(...))
    fun add(x: BigDecimal, y: BigDecimal): BigDecimal = addValues(x, y)

    fun subtract(x: BigDecimal, y: BigDecimal): BigDecimal = subtractValues(x, y)

    fun multiply(x: BigDecimal, y: BigDecimal): BigDecimal = multiplyValues(x, y)

    fun divide(x: BigDecimal, y: BigDecimal): BigDecimal = divideValues(x, y)

    fun floor(value: BigDecimal): BigDecimal = floorValue(value)

    /**
     * Floor to an integer through roundScaled, so -2.5 gives -3.
     */
    fun floorValue(value: BigDecimal): BigDecimal {
        return roundScaled(value, 0, RoundingMode.FLOOR)
    }

    /**
     * Logical right shift: the value is read as its unsigned pattern before dividing by 2^count
     * and flooring, so in 8 bits -8 >> 1 gives 248 / 2 = 124; counts above order give 0.
     */
    fun shiftRightUnsigned(a: BigDecimal, b: BigDecimal): BigDecimal {
        if (base == Direction.DECIMAL) {
            throw CalcException(ErrorCode2.DECIMAL_BASE)
        }
        util.isInteger(a)
        util.isInteger(b)
        val shift: BigDecimal = reduceNeg(b)
        if (shift.compareTo(BigDecimal.valueOf(order.toLong())) == 1) {
            return BigDecimal.ZERO
        }
        val count: Int = shift.toInt()
        val result: BigDecimal = reduceNeg(a).divide(two.pow(count), workContext)
        return floorValue(result)
    }

    fun truncValue(value: BigDecimal): BigDecimal = truncateValue(value)

    /**
     * Truncation toward zero to an integer through roundScaled: -2.5 gives -2.
     */
    fun truncateValue(value: BigDecimal): BigDecimal {
        return roundScaled(value, 0, RoundingMode.DOWN)
    }

    // e^(y * ln x) as a power series; dim, when given, splits off powers of ten first
    fun powerSeries(value: BigDecimal, exponentValue: BigDecimal, dim: Int): BigDecimal {
        var input: BigDecimal = value
        var lnPower: BigDecimal = BigDecimal.ONE
        val invert: Boolean
        // Arguments below 1 are inverted so ln is positive; the series result is inverted back at
        // the end.
        if (value.compareTo(lnPower) < 0) {
            input = lnPower.divide(value, workContext)
            invert = true
        } else {
            invert = false
        }
        var shift: Int = 0
        val scale: Int = -input.scale()
        // With dim 3 and an input such as 1E+12 (scale -12, so 12 > 10), shift is 4; the input
        // drops by 10^12 and the result is rescaled by 10^4, or by 10^-4 when the exponent is not
        // positive.
        if (dim != -1 && scale > 10) {
            shift = scale / dim
            input = input.scaleByPowerOfTen(-(shift * dim))
        }
        val ln: BigDecimal = roundedLog(input, true)
        var first: BigDecimal = BigDecimal.ZERO
        var second: BigDecimal? = null
        var denom: BigDecimal = BigDecimal.ONE
        var k: Int = 0
        var y: BigDecimal = BigDecimal.ONE
        // Sums (y ln x)^k / k! for k = 0, 1, ...: lnPower holds ln^k, y the exponent^k and denom
        // k!, starting with the term 1.
        while (second == null || !sameLeadingDigits(first, second)) {
            val term: BigDecimal = lnPower.multiply(y).divide(denom, workContext)
            k++
            val next: BigDecimal = first.add(term, workContext)
            denom = denom.multiply(BigDecimal.valueOf(k.toLong()), workContext)
            lnPower = lnPower.multiply(ln, workContext)
            y = y.multiply(exponentValue, workContext)
            second = first
            first = next
        }
        if (dim != -1) {
            first = first.scaleByPowerOfTen(if (exponentValue.signum() != 1) -shift else shift)
        }
        return if (invert) BigDecimal.ONE.divide(first, workContext) else first
    }

    /**
     * Reduces a fraction in place. If isNormalized fails (non-integer parts or integers too large
     * for gcd) and both -(scale + precision) counts are at least 0, both parts are divided by
     * 10^m, the larger one by a further power of ten, and reduction is retried.
     */
    fun normalize(pair: Normalizer) {
        if (isNormalized(pair)) return
        val copy = Normalizer(pair)
        val numP = -pair.numerator.scale() - pair.numerator.precision()
        val denP = -pair.denominator.scale() - pair.denominator.precision()
        val m = min(numP, denP)
        // A negative count leaves the pair as isNormalized left it.
        if (m < 0) return
        val step = BigDecimal.ONE.scaleByPowerOfTen(m)
        pair.numerator = divideValues(pair.numerator, step)
        pair.denominator = divideValues(pair.denominator, step)
        val diff = abs(numP - denP)
        val shiftFactor = BigDecimal.ONE.scaleByPowerOfTen(diff)
        val numeratorShifted: Boolean
        if (numP > denP) {
            numeratorShifted = true
            pair.numerator = divideValues(pair.numerator, shiftFactor)
        } else {
            numeratorShifted = false
            pair.denominator = divideValues(pair.denominator, shiftFactor)
        }
        // On a second failure the pair becomes the original quotient over 1; otherwise the extra
        // power of ten is multiplied back.
        if (!isNormalized(pair)) {
            pair.numerator = divideValues(copy.numerator, copy.denominator)
            pair.denominator = BigDecimal.ONE
        } else {
            if (numeratorShifted) pair.numerator = multiplyValues(pair.numerator, shiftFactor)
            else pair.denominator = multiplyValues(pair.denominator, shiftFactor)
        }
    }

    /**
     * For each power p^1..p^count, appends p^level times every entry present on entry, so each
     * divisor combination appears once: [1, 2, 4] with 3^1 adds 3, 6 and 12.
     */
    fun expandPowers(pairs: MutableList<BigDecimal>, factor: BigIntPair) {
        val count = pairs.size
        var power = factor.value
        val multiplicity = factor.count
        for (level in 1..multiplicity) {
            for (offset in 0 until count) {
                val product = pairs[offset].multiply(BigDecimal(power))
                pairs.add(product)
            }
            power = power.multiply(factor.value)
        }
    }

    /**
     * Ordered selections n! / (n - k)! as the product n - k + 1 .. n: n 5, k 2 gives 4 * 5 = 20,
     * and k 0 gives the empty product 1.
     */
    fun combinationsOf(n: BigDecimal, k: BigDecimal): BigDecimal {
        if (!util.isInteger(n) || !util.isInteger(k)) throw CalcException(ErrorCode2.NOT_INTEGER)

        if (n.signum() == -1 || k.signum() == -1 || n < k) throw CalcException(ErrorCode2.DOMAIN)

        return clampValue(productRange(n.subtract(k).add(BigDecimal.ONE), n))
    }

    /**
     * |a * b| / gcd(a, b): 4 and 6 give 24 / 2 = 12, and a zero gcd (both zero) gives 0 without
     * dividing.
     */
    fun lcm(a: BigDecimal, b: BigDecimal): BigDecimal {
        val divisor = gcd(a, b)
        val result = if (util.isZero(divisor)) {
            BigDecimal.ZERO
        } else {
            a.multiply(b, workContext).divide(divisor, workContext).abs()
        }
        return clampValue(result)
    }

    /**
     * Logarithm of value in base logBase as a quotient of natural logs at working precision, then
     * output-rounded, so base 10 and 1000 give 3. Base 1, non-positive bases and non-positive
     * values throw DOMAIN.
     */
    fun logBase(logBase: BigDecimal, value: BigDecimal): BigDecimal {
        if (logBase.compareTo(BigDecimal.ONE) == 0 || logBase.signum() <= 0 || value.signum() <= 0) {
            throw CalcException(ErrorCode2.DOMAIN)
        }
        return finish(roundedLog(value, true).divide(roundedLog(logBase, true), workContext))
    }

    /**
     * arcsin for magnitudes above 0.5 by the half-angle identity asin x = pi/2 - 2 asin(sqrt((1 -
     * x) / 2)), applied to |x| and negated back; x = 1 gives pi/2 - 0.
     */
    fun gammaApprox(derived: BigDecimal): BigDecimal {
        var result = derived
        val isNegative = util.isNegative(result)
        if (isNegative) {
            result = result.abs()
        }
        val half = BigDecimal.ONE.subtract(result).divide(two, workContext)
        val inner = arctanSeries(divideByPowerMod(half, two))
        var angle = halfPi.subtract(two.multiply(inner, workContext))
        if (isNegative) angle = angle.negate()
        return angle
    }

    /**
     * gcd of all entries folded left: [12, 18, 30] gives 6; an empty list gives 1, a single entry
     * itself.
     */
    fun productOf(nums: List<BigDecimal>): BigDecimal {
        val size = nums.size
        if (size == 0) return BigDecimal.ONE
        var result = nums[0]
        for (i in 1 until size) {
            val term = nums[i]
            result = gcd(result, term)
        }
        return result
    }

    /**
     * powerTo, then range gate and output rounding.
     */
    fun roundPower(value: BigDecimal, exponentValue: BigDecimal, rootIndex: Int): BigDecimal {
        return finish(clampValue(powerTo(value, exponentValue, rootIndex)))
    }

    /**
     * value^exponent. A zero base gives 0 for a positive exponent, else DOMAIN. Integer exponents
     * use repeated squaring; others split into floor and fraction, 2^2.5 = 2^2 * 2^0.5 and 2^-2.5
     * = 2^-3 * 2^0.5, the fraction going to powerSeries. Deep recursion or arithmetic failures
     * become POWER_FAILED.
     */
    fun powerTo(value: BigDecimal, exponentValue: BigDecimal, rootIndex: Int): BigDecimal {
        if (util.isZero(value)) {
            if (exponentValue.signum() <= 0) throw CalcException(ErrorCode2.DOMAIN)
            return BigDecimal.ZERO
        }
        try {
            if (util.isInteger(exponentValue)) {
                return integerPower(value, exponentValue, rootIndex)
            }
            val whole = exponentValue.setScale(0, RoundingMode.FLOOR)
            val part = exponentValue.subtract(whole)
            val wholePower = integerPower(value, whole, rootIndex)
            return wholePower.multiply(powerSeries(value, part, rootIndex), workContext)
        } catch (e: StackOverflowError) {
            throw CalcException(ErrorCode2.POWER_FAILED)
        } catch (e: ArithmeticException) {
            throw CalcException(ErrorCode2.POWER_FAILED)
        }
    }

    // exponentiation by squaring
    fun integerPower(value: BigDecimal, exponentValue: BigDecimal, rootIndex: Int): BigDecimal {
        // A negative exponent inverts the base first.
        if (exponentValue.signum() == -1) {
            return integerPower(BigDecimal.ONE.divide(value, workContext), exponentValue.negate(), rootIndex)
        }
        // Each level clamps its base, so an overflowing intermediate is caught or saturated early;
        // in open mode a saturated bound is returned as the result.
        val clamped = clampValue(value)
        try {
            if (isOpen && (clamped == baseValue || clamped == minValue)) return clamped
            if (util.isZero(exponentValue)) return BigDecimal.ONE
            // Even exponents square and halve; odd ones peel off one factor, so x^5 = x * (x^2)^2
            // = x * (x^4)^1, about log2(exponent) levels deep.
            if (exponentValue.compareTo(BigDecimal.ONE) != 0) {
                if (isHalfInteger(exponentValue)) {
                    val square = clamped.multiply(clamped, workContext)
                    return integerPower(square, exponentValue.divide(two, workContext), rootIndex)
                }
                val square = clamped.multiply(clamped, workContext)
                val half = exponentValue.subtract(BigDecimal.ONE, workContext).divide(two, workContext)
                return clamped.multiply(integerPower(square, half, rootIndex), workContext)
            }
            return clamped
        } catch (e: ArithmeticException) {
            throw CalcException(ErrorCode2.OVERFLOW)
        }
    }

    /**
     * e^value through roundPower on the stored euler: magnitudes below 10^-360 give 1, and
     * magnitudes of 10^28 or more throw OVERFLOW.
     */
    fun expValue(value: BigDecimal): BigDecimal {
        if (magnitude(value) < -360) return BigDecimal.ONE
        if (magnitude(value) > 27) throw CalcException(ErrorCode2.OVERFLOW)
        return roundPower(euler, value, -1)
    }

    /**
     * r cos(theta) from a polar pair; polarToY gives r sin(theta).
     */
    fun polarToX(pair: DecimalPair2, unit: Alignment): BigDecimal {
        return multiplyValues(pair.high, cosSeries(pair.low, unit))
    }

    fun polarToY(pair: DecimalPair2, unit: Alignment): BigDecimal {
        return multiplyValues(pair.high, sinSeries(pair.low, unit))
    }

    /**
     * arcsin converted from radians to the unit.
     */
    fun asinAngle(value: BigDecimal, unit: Alignment): BigDecimal {
        return convertAngle(asinValue(value), Alignment.RADIANS, unit)
    }

    /**
     * Returns (e^x - e^-x) / 2 from sinhRaw, output-rounded.
     */
    fun hyperbolicCos(derived: BigDecimal): BigDecimal {
        return finish(sinhRaw(derived))
    }

    /**
     * Returns (e^x + e^-x) / 2 from two expValue calls.
     */
    fun hyperbolicTan(derived: BigDecimal): BigDecimal {
        val ex = expValue(derived)
        val nex = expValue(derived.negate())
        val numerator = addValues(ex, nex)
        return finish(divideValues(numerator, two))
    }

    /**
     * Base-10 logarithm through logBase.
     */
    fun logOf10(value: BigDecimal): BigDecimal {
        return logBase(BigDecimal.TEN, value)
    }

    /**
     * sin / cos in the given unit; a cosine flushed to zero, as at 90 degrees, throws DOMAIN.
     */
    fun tanValue(value: BigDecimal, unit: Alignment): BigDecimal {
        val cosine = cosSeries(value, unit)
        if (util.isZero(cosine)) throw CalcException(ErrorCode2.DOMAIN)
        return finish(sinSeries(value, unit).divide(cosine, workContext))
    }

    /**
     * arccos as pi/2 - arcsin, converted to the unit, with asinValue's domain check.
     */
    fun acosValue(derived: BigDecimal, unit: Alignment): BigDecimal {
        val arcSin = asinValue(derived)
        val radians = halfPi.subtract(arcSin)
        return convertAngle(radians, Alignment.RADIANS, unit)
    }

    // Newton iteration for w with w * e^w = value
    fun sqrtValue(value: BigDecimal): BigDecimal {
        // Values below lowerInputBound throw DOMAIN; zero gives zero.
        if (value.compareTo(lowerInputBound) < 0) {
            throw CalcException(ErrorCode2.DOMAIN)
        }
        if (value.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO
        }

        // Starts at the value itself below 1 and at its natural log from 1 up.
        var xo: BigDecimal =
            if (value.compareTo(BigDecimal.ONE) < 0) {
                value
            } else {
                roundedLog(value)
            }

        var iteration = 1
        // At most 500 iterations; the loop stops early once a step is below 10^-workPrecision.
        while (iteration < 501) {

            val exp = expValue(xo)

            // Newton step for f(w) = w e^w - value: f / f', with f' = (w + 1) e^w.
            val correction =
                xo.multiply(exp)
                    .subtract(value)
                    .divide(
                        xo.add(BigDecimal.ONE)
                            .multiply(exp),
                        workContext
                    )

            val next = xo.subtract(correction, workContext)

            val delta = next.subtract(xo, workContext).abs()

            if (delta.compareTo(reciprocalPower(BigDecimal.TEN, BigDecimal(-workPrecision))) < 0) {
                xo = next
                break
            }

            xo = next
            iteration++
        }

        return finish(clampValue(xo))
    }

    /**
     * value^exponent with no root index, output-rounded; toPolar uses it for squares.
     */
    fun reciprocalPower(value: BigDecimal, exponentValue: BigDecimal): BigDecimal {
        return roundPower(value, exponentValue, -1)
    }

    /**
     * (e^x - e^-x) / 2 through the range-checked subtract and divide.
     */
    fun sinhRaw(derived: BigDecimal): BigDecimal {
        val ex = expValue(derived)
        val nex = expValue(derived.negate())
        val difference = subtractValues(ex, nex)
        return divideValues(difference, two)
    }

    /**
     * Reduces the pair in place by its gcd and moves a negative sign to the numerator, returning
     * true; a zero numerator sets the denominator to 1. A CalcException from gcd or division
     * returns false, leaving the pair as far as it got.
     */
    fun isNormalized(pair: Normalizer): Boolean {
        return if (pair.numerator == BigDecimal.ZERO) {
            pair.denominator = BigDecimal.ONE
            true
        } else {
            try {
                val gcd = gcd(pair.numerator, pair.denominator)
                pair.numerator = divideValues(pair.numerator, gcd)
                pair.denominator = divideValues(pair.denominator, gcd)
                if (pair.denominator.signum() == -1) {
                    pair.numerator = negate2(pair.numerator)
                    pair.denominator = negate2(pair.denominator)
                }
                true
            } catch (e: CalcException) {
                false
            }
        }
    }

    /**
     * Euclid's algorithm on integers below 10^workPrecision in magnitude; others throw NOT_INTEGER
     * or DOMAIN. (-12, 8) starts at a = 8, b = 12; the first pass turns it into (12, 8), then 12
     * mod 8 = 4 and 8 mod 4 = 0 give 4. (0, 0) gives 0.
     */
    fun gcd(a0: BigDecimal, b0: BigDecimal): BigDecimal {
        if (!util.isInteger(a0) || !util.isInteger(b0)) throw CalcException(ErrorCode2.NOT_INTEGER)
        val absThreshold = BigDecimal.ONE.scaleByPowerOfTen(workPrecision)
        if (a0.abs().compareTo(absThreshold) >= 0) throw CalcException(ErrorCode2.DOMAIN)
        if (b0.abs().compareTo(absThreshold) >= 0) throw CalcException(ErrorCode2.DOMAIN)
        var a = a0.max(b0).abs()
        var b = a0.min(b0).abs()
        while (true) {
            try {
                if (util.isZero(b)) return a
                val temp = a
                a = b
                b = temp.remainder(b, workContext)
            } catch (e: ArithmeticException) {
                throw CalcException(ErrorCode2.DOMAIN)
            }
        }
    }

    // odd-power series with coefficients (1*3*...*(2k-1)) / (2*4*...*2k) / (2k+1)
    fun arctanSeries(value: BigDecimal): BigDecimal {
        // The arcsin series: it starts at the term x, and each pass scales the coefficient by i /
        // (i + 1), raises power by x^2 and adds power * coefficient / (i + 2), until successive
        // sums agree. asinValue and gammaApprox keep |x| at most 0.5.
        var coefficient = BigDecimal.ONE
        var sum = value
        var power = sum
        var i = 1
        var prev: BigDecimal? = null
        while (prev == null || !sameLeadingDigits(sum, prev)) {
            val next = i + 2
            coefficient = coefficient.multiply(BigDecimal.valueOf(i.toLong()), workContext)
                .divide(BigDecimal.valueOf((i + 1).toLong()), workContext)
            power = power.multiply(value, workContext).multiply(value, workContext)
            val updated = sum.add(power.multiply(coefficient, workContext).divide(BigDecimal.valueOf(next.toLong()), workContext))
            i = next
            prev = sum
            sum = updated
        }
        return sum
    }

    /**
     * Rounds to scale decimals after a first rounding to ioPrecision - 1 significant digits, which
     * removes noise in the last digits: with ioPrecision 27, 2.999... with 30 nines becomes 3
     * before flooring. Values beyond roundingLimit pass through; nonzero values within
     * roundingEpsilon of zero are settled by mode alone.
     */
    fun roundScaled(value: BigDecimal, scale: Int = 0, mode: RoundingMode = RoundingMode.HALF_UP): BigDecimal {
        if (value.abs().compareTo(roundingLimit) > 0) return value
        if (value.compareTo(roundingEpsilon.negate()) >= 1
            && value.compareTo(BigDecimal.ZERO) <= -1) {
            when (mode) {
                RoundingMode.HALF_UP -> return BigDecimal.ZERO
                RoundingMode.DOWN -> return util.unitAtScale(scale).negate()
                RoundingMode.UP -> return BigDecimal.ZERO
                RoundingMode.FLOOR -> return util.unitAtScale(scale).negate()
                RoundingMode.CEILING -> return BigDecimal.ZERO
                else -> {
                    // In these bands, other rounding modes fail a precondition.
                    Preconditions.fail("" + mode + "")
                }
            }
        }
        if (value.compareTo(BigDecimal.ZERO) >= 1
            && value.compareTo(roundingEpsilon) <= -1) {
            when (mode) {
                RoundingMode.HALF_UP -> return BigDecimal.ZERO
                RoundingMode.DOWN -> return BigDecimal.ZERO
                RoundingMode.UP -> return util.unitAtScale(scale)
                RoundingMode.FLOOR -> return BigDecimal.ZERO
                RoundingMode.CEILING -> return util.unitAtScale(scale)
                else -> {
                    Preconditions.fail("" + mode + "")
                }
            }
        }

        val context = MathContext(outContext!!.precision - 1, outContext!!.roundingMode)
        val rounded: BigDecimal = value.round(context)
        return rounded.setScale(scale, mode)
    }

}
