/*
 * Gives callers one place to reach BigRealMath. Most members return its shared constants, and
 * getCurrentArithmetic lazily builds a single BigRealMath instance that math, getInstance,
 * standard and the delegating helpers all reuse. Beside these sit numeric routines that stand on
 * their own: rounding to a count of significant digits, trial-division prime factorization into
 * BigIntPair counts, comparisons driven by Operator, and integer and sign tests. Seed time and
 * mode live in BigRealMath and are read and written as a pair under BigRealMath.lock. A separate
 * zero instance, nan, serves as a negative-zero marker that is told apart only by identity, so the
 * sign and finiteness checks compare it with === rather than by value.
 */
package android.core

import java.math.BigDecimal
import java.math.BigInteger
import java.math.MathContext
import java.math.RoundingMode

/**
 * The plain getters read BigRealMath's shared fields directly, so every helper instance sees the
 * same values and none of them holds a copy.
 */
class BigDecimalHelper {
    fun getThreeSixty(): BigDecimal = BigRealMath.threeSixty
    fun getFiftyFour(): BigDecimal = BigRealMath.fiftyFour
    fun getRatioLow(): BigDecimal = BigRealMath.ratioLow
    fun getNinety(): BigDecimal = BigRealMath.ninety
    fun getNegHundred(): BigDecimal = BigRealMath.minusHundred
    fun getBBoundAlt(): BigDecimal = BigRealMath.bBoundAlt
    fun getBigLimit(): BigInteger = BigRealMath.largeInteger
    /**
     * Both fields are written inside BigRealMath.lock, so a reader using getSeedTimeAndMode never
     * sees a new time paired with an old mode.
     */
    fun setSeedTimeAndMode(time: Long, mode: Int) {
        synchronized(BigRealMath.lock) {
            BigRealMath.sharedStamp = time
            BigRealMath.sharedState = mode
        }
    }
    fun getFortyFive(): BigDecimal = BigRealMath.fortyFive
    fun getOaBound(): BigDecimal = BigRealMath.oaBound
    fun getSeventyFive(): BigDecimal = BigRealMath.seventyFive
    fun getTwelve(): BigDecimal = BigRealMath.twelve
    fun getThirtySix(): BigDecimal = BigRealMath.thirtySix
    fun getZeroOffset(): BigDecimal = BigRealMath.zeroOffset
    fun getTwoHundred(): BigDecimal = BigRealMath.twoHundred
    fun getEighteen(): BigDecimal = BigRealMath.eighteen
    fun getEighty(): BigDecimal = BigRealMath.eighty
    fun getQuarterBound(): BigDecimal = BigRealMath.quarterBound
    fun getFive(): BigDecimal = BigRealMath.five
    fun getTwenty(): BigDecimal = BigRealMath.twenty
    fun getKBound(): BigDecimal = BigRealMath.kBound
    /**
     * The JvmName is needed because the default getter name would clash on the JVM with the
     * getYBound() function declared further down.
     */
    @get:JvmName("yBoundValue")
    val yBound: BigDecimal get() = BigRealMath.yBound
    /**
     * Takes the same lock as setSeedTimeAndMode, so the returned time and mode always come from
     * the same write.
     */
    fun getSeedTimeAndMode(): Pair<Long, Int> =
        synchronized(BigRealMath.lock) {
            Pair(BigRealMath.sharedStamp, BigRealMath.sharedState)
        }

    fun getTwo(): BigDecimal = BigRealMath.two

    /**
     * Creates the instance on the first call and returns that same object afterwards. Use
     * getNewArithmetic for an independent instance that does not share its state.
     */
    fun getCurrentArithmetic(): BigRealMath {
        if (BigRealMath.sharedInstance == null) {
            BigRealMath.sharedInstance = BigRealMath()
        }
        return BigRealMath.sharedInstance!!
    }

    /** The shared arithmetic, under the names the conversion pages use. */
    val math: BigRealMath
        get() = getCurrentArithmetic()

    fun getInstance(): BigRealMath = getCurrentArithmetic()

    /** The shared arithmetic, as a typed number compares its value with it. */
    fun standard(): BigRealMath = getCurrentArithmetic()

    /** Largest magnitude of an n-base number of the given digits: the radix to that power, halved when signed. */
    fun rangeFor(base: Direction, digits: Int, signed: Boolean): BigDecimal =
        getCurrentArithmetic().powerOfBase(base, digits, signed)

    fun negate2(value: BigDecimal): BigDecimal = getCurrentArithmetic().negate2(value)

    fun offsetValue(value: BigDecimal, isSigned: Boolean): BigDecimal = getCurrentArithmetic().offsetValue(value, isSigned)

    fun getTwentySeven(): BigDecimal = BigRealMath.twentySeven

    fun getOneEighty(): BigDecimal = BigRealMath.oneEighty

    fun getTinyBound(): BigDecimal = BigRealMath.tinyBound
    fun getOneFifty(): BigDecimal = BigRealMath.oneFifty
    fun getTwentyTwoHalf(): BigDecimal = BigRealMath.twentyTwoHalf
    fun getACons(): BigDecimal = BigRealMath.aCons

    /**
     * A null argument throws at the !! step. Zero counts as an integer, and so does any value
     * whose magnitude is above BigRealMath.expBound, without its digits being checked. Values
     * strictly between yBound and 1 are rejected at once. In every other case the value is
     * truncated and compared by compareTo, which ignores scale: 3.00 truncates to 3 and gives
     * true, while 2.50 truncates to 2 and gives false.
     */
    fun isInteger(value: BigDecimal?): Boolean {
        if (value!!.signum() == 0) return true
        if (value.abs() > BigRealMath.expBound) return true
        if (value > getYBound() && value < BigDecimal.ONE) return false
        return BigDecimal(value.toBigInteger()).compareTo(value) == 0
    }

    fun getSixty(): BigDecimal = BigRealMath.sixty
    fun getEaBound(): BigDecimal = BigRealMath.eaBound
    fun getTinyEpsilon(): BigDecimal = BigRealMath.tinyEpsilon

    fun getCaBound(): BigDecimal = BigRealMath.caBound

    fun getForty(): BigDecimal = BigRealMath.forty
    fun getKibi(): BigDecimal = BigRealMath.kibi

    fun getPBoundAlt(): BigDecimal = BigRealMath.pBoundAlt
    fun getHundredThousand(): BigDecimal = BigRealMath.hundredThousand
    fun getZeroDec(): BigDecimal = BigRealMath.zeroDec
    fun getIntMax(): BigDecimal = BigRealMath.intMax
    fun getRatioHigh(): BigDecimal = BigRealMath.ratioHigh
    fun getThirty(): BigDecimal = BigRealMath.thirty

    fun getPValue(): BigDecimal = BigRealMath.pValue
    fun getBBound(): BigDecimal = BigRealMath.bBound

    fun getTenThousand(): BigDecimal = BigRealMath.tenThousand

    fun getHalfPi(): BigDecimal = BigRealMath.halfPi
    fun getHundred(): BigDecimal = BigRealMath.hundred

    fun getRatioMid(): BigDecimal = BigRealMath.ratioMid
    fun getEaBoundAlt(): BigDecimal = BigRealMath.eaBoundAlt
    fun getSeventyTwo(): BigDecimal = BigRealMath.seventyTwo

    fun getThousand(): BigDecimal = BigRealMath.thousand
    fun getDotBound(): BigDecimal = BigRealMath.dotBound
    fun getDefaultBound(): BigDecimal = BigRealMath.defaultBound
    fun getThreshold(): BigDecimal = BigRealMath.threshold
    fun getMcBound(): BigDecimal = BigRealMath.mcBound
    fun getPowBound(): BigDecimal = BigRealMath.powBound
    fun getFifty(): BigDecimal = BigRealMath.fifty

    fun getBigLimitDec(): BigDecimal = BigRealMath.largeDecimal

    fun getNine(): BigDecimal = BigRealMath.nine
    fun getPi(): BigDecimal = BigRealMath.pi
    fun getNegNinety(): BigDecimal = BigRealMath.minusNinety
    fun getFour(): BigDecimal = BigRealMath.four
    fun getIntMin(): BigDecimal = BigRealMath.intMin
    fun getABound(): BigDecimal = BigRealMath.aBound

    fun getSixtySevenHalf(): BigDecimal = BigRealMath.sixtySevenHalf

    fun getFourHundred(): BigDecimal = BigRealMath.fourHundred
    fun getSixteen(): BigDecimal = BigRealMath.sixteen
    fun getHour(): BigDecimal = BigRealMath.hour
    fun getYBound(): BigDecimal = BigRealMath.yBound
    fun getRootBound(): BigDecimal = BigRealMath.rootBound
    fun getNewArithmetic(): BigRealMath = BigRealMath()
    fun getNegHalfPi(): BigDecimal = BigRealMath.minusHalfPi
    fun getNLimit(): BigDecimal = BigRealMath.nLimit
    fun getOBound(): BigDecimal = BigRealMath.oBound
    fun getThirtyThree(): BigDecimal = BigRealMath.thirtyThree
    fun getLargeBound(): BigDecimal = BigRealMath.largeBound
    fun getSevenSixtyEight(): BigDecimal = BigRealMath.sevenSixtyEight
    fun getSinBound(): BigDecimal = BigRealMath.sinBound
    fun getTwentyOne(): BigDecimal = BigRealMath.twentyOne
    fun getEcBound(): BigDecimal = BigRealMath.ecBound
    fun getThree(): BigDecimal = BigRealMath.three
    fun getSix(): BigDecimal = BigRealMath.six
    fun getMillion(): BigDecimal = BigRealMath.million
    fun getEuler(): BigDecimal = BigRealMath.euler
    fun getFifteen(): BigDecimal = BigRealMath.fifteen
    fun getRBound(): BigDecimal = BigRealMath.rBound
    fun getKaBound(): BigDecimal = BigRealMath.kaBound
    fun getOneSixty(): BigDecimal = BigRealMath.oneSixty
    fun getEight(): BigDecimal = BigRealMath.eight

    fun getBoundK(): BigDecimal = BigRealMath.boundK

    fun getTau(): BigDecimal = BigRealMath.tau
    fun getHighContext(): MathContext = BigRealMath.highContext
    fun getXaBound(): BigDecimal = BigRealMath.xaBound
    fun getOffsetB(): BigDecimal = BigRealMath.offsetB
    fun getGaBound(): BigDecimal = BigRealMath.gaBound
    fun getTwentyFive(): BigDecimal = BigRealMath.twentyFive

    /**
     * Keeps `precision` significant digits, and returns zero for anything whose magnitude is below
     * 10^-precision. Example: 123.456 has precision 6 and scale 3, so with precision 4 the new
     * scale is 4-6+3=1 and HALF_UP gives 123.5. The cut-off for that call is 0.0001.
     */
    fun roundScaled(
        value: BigDecimal,
        precision: Int,
        mode: RoundingMode = RoundingMode.HALF_UP
    ): BigDecimal {
        val threshold = powerOfTenNeg(precision)
        if (value.abs() < threshold) return BigDecimal.ZERO
        val newScale = precision - value.precision() + value.scale()
        return value.setScale(newScale, mode)
    }

    /**
     * Unless includeTrivial is set, a factor equal to the value itself or to 1 is dropped. With
     * combineRepeats, only a factor equal to the last pair raises that pair's count, which is
     * enough because factorize emits factors in non-decreasing order: 12 becomes [(2,2),(3,1)].
     */
    fun addFactor(
        result: MutableList<BigIntPair>,
        value: BigInteger,
        factor: BigInteger,
        combineRepeats: Boolean,
        includeTrivial: Boolean
    ) {
        if (!includeTrivial && (factor.compareTo(value) == 0 || factor.compareTo(BigInteger.ONE) == 0)) return
        if (!combineRepeats) {
            result += BigIntPair(factor, 1)
        } else {
            val size = result.size
            if (size > 0 && result[size - 1].value.compareTo(factor) == 0) {
                result[size - 1].count++
            } else {
                result += BigIntPair(factor, 1)
            }
        }
    }

    /**
     * Zero is recognised only when it is the very object returned by getZeroDec(). Any other zero
     * BigDecimal, including one built from the same digits, gives false.
     */
    fun isNegativeOrZeroRef(value: BigDecimal): Boolean = value.signum() == -1 || value === getZeroDec()

    /**
     * Uses trial division, so the cost grows with the square root of the largest prime factor.
     * When includeTrivial is false, a prime input yields an empty list: for 7, the only factor
     * found equals the value and is skipped.
     */
    fun factorize(
        value: BigInteger,
        combineRepeats: Boolean,
        includeTrivial: Boolean
    ): List<BigIntPair> {
        // Inputs above getBigLimit() are rejected before any division is tried.
        if (value > getBigLimit()) throw CalcException(ErrorCode2.P)
        val factors = mutableListOf<BigIntPair>()
        // The value 1 is handled ahead of the below-two check so that it is not rejected. It
        // yields [(1,1)] when includeTrivial is set and an empty list otherwise.
        if (value.compareTo(BigInteger.ONE) == 0) {
            addFactor(factors, value, value, combineRepeats, includeTrivial)
            return factors
        }
        var n = value
        val two = BigInteger.valueOf(2L)
        // Zero and negative values throw here.
        if (value < two) throw CalcException(ErrorCode2.P)
        // Extract all factors of 2
        while (n.mod(two) == BigInteger.ZERO) {
            addFactor(factors, value, two, combineRepeats, includeTrivial)
            n = n.divide(two)
        }
        // For a power of two, n has reached 1 by this point, so neither the odd search nor the
        // trailing factor runs: 8 gives [(2,3)] when repeats are combined. Inside the loop,
        // dividing by i leaves n at least i, so n is still above 1 when the last factor is added.
        if (n > BigInteger.ONE) {
            // Check odd divisors up to sqrt(n)
            var i = BigInteger.valueOf(3)
            while (i * i <= n) {
                // i advances only when it fails to divide n, so repeated primes are all taken out.
                // Because every smaller prime is already gone, any i that divides here is prime.
                if (n.mod(i) == BigInteger.ZERO) {
                    addFactor(factors, value, i, combineRepeats, includeTrivial)
                    n = n.divide(i)
                } else {
                    i += two
                }
            }
            // If n is still > 1, then it's a prime factor
            addFactor(factors, value, n, combineRepeats, includeTrivial)
        }
        return factors
    }

    fun isNegative(value: BigDecimal): Boolean = value.signum() == -1
    fun isPositive(value: BigDecimal): Boolean = value.signum() == 1
    /**
     * Example: an exponent of 3 gives 1E-3, that is 0.001.
     */
    fun powerOfTenNeg(exponent: Int): BigDecimal = BigDecimal.ONE.scaleByPowerOfTen(-exponent)
    fun isZero(value: BigDecimal): Boolean = value.signum() == 0
    /**
     * Declaration order in Operator decides the meaning: ordinals 27 to 31 mean equal, less,
     * greater, less-or-equal and greater-or-equal. Inserting a constant ahead of them would
     * silently change which comparison runs. Any other operator goes to Preconditions.fail and
     * then returns false.
     */
    fun compareWith(lhs: BigDecimal, operator: Operator, rhs: BigDecimal): Boolean {
        val comparison = lhs.compareTo(rhs)
        // The comparison operators occupy fixed ordinals in Operator
        return when (operator.ordinal) {
            27 -> comparison == 0
            28 -> comparison < 0
            29 -> comparison > 0
            30 -> comparison <= 0
            31 -> comparison >= 0
            else -> {
                Preconditions.fail("$operator");
                false
            }
        }
    }

    // the forms ExpressionHelper and BigRealMath call
    fun twoValue(): BigDecimal = getTwo()
    fun halfValue(): BigDecimal = half
    fun tenValue(): BigDecimal = BigDecimal.TEN
    fun negOneValue(): BigDecimal = negOne
    fun piValue(): BigDecimal = getPi()
    fun eValue(): BigDecimal = getEuler()
    /**
     * largeDecimal serves as the infinity marker that isFiniteValue compares against.
     */
    fun infinityValue(): BigDecimal = BigRealMath.largeDecimal
    /** A value below the infinity marker in size (and not the negative-zero marker). */
    fun isFiniteValue(value: BigDecimal): Boolean = value !== nan && value.abs() < infinityValue()

    /** Whether the value is a usable number (the form the solvers call: isFiniteValue). */
    fun power(value: BigDecimal): Boolean = isFiniteValue(value)

    /** Whether the value stands in the relation to the bound (value < bound for LESS, ...). */
    fun isWithinBounds(value: BigDecimal, relation: Operator, bound: BigDecimal): Boolean {
        val order = value.compareTo(bound)
        return when (relation) {
            Operator.LESS, Operator.LESS_THAN -> order < 0
            Operator.LESS_EQUAL, Operator.LESS_OR_EQUAL -> order <= 0
            Operator.GREATER, Operator.GREATER_THAN -> order > 0
            Operator.GREATER_EQUAL, Operator.GREATER_OR_EQUAL -> order >= 0
            Operator.EQUAL, Operator.EQUALS -> order == 0
            Operator.NOT_EQUAL -> order != 0
            else -> false
        }
    }
    fun getTen(): BigDecimal = BigDecimal.TEN
    /**
     * Uses the shared instance's workContext, and highContext when that is null.
     */
    fun context(): MathContext = getCurrentArithmetic().workContext ?: BigRealMath.highContext
    /**
     * The range runs from -9 to nine, both ends taken from the fields in this class.
     */
    fun lowerBound(): BigDecimal = minusNine
    fun upperBound(): BigDecimal = getNine()
    fun randomState(): Pair<Long, Int> = getSeedTimeAndMode()
    fun setRandomState(time: Long, mode: Int) = setSeedTimeAndMode(time, mode)
    fun unitAtScale(scale: Int): BigDecimal = powerOfTenNeg(scale)

    // the constants in the call form the unit table and the solvers use
    fun twelve(): BigDecimal = getTwelve()
    fun five(): BigDecimal = getFive()
    fun two(): BigDecimal = getTwo()
    fun twentySeven(): BigDecimal = getTwentySeven()
    fun sixty(): BigDecimal = getSixty()
    fun tinyEpsilon(): BigDecimal = getTinyEpsilon()
    fun forty(): BigDecimal = getForty()
    fun hundredThousand(): BigDecimal = getHundredThousand()
    fun tenThousand(): BigDecimal = getTenThousand()
    fun hundred(): BigDecimal = getHundred()
    fun thousand(): BigDecimal = getThousand()
    fun nine(): BigDecimal = getNine()
    fun pi(): BigDecimal = getPi()
    fun four(): BigDecimal = getFour()
    fun fourHundred(): BigDecimal = getFourHundred()
    fun sixteen(): BigDecimal = getSixteen()
    fun thirtyThree(): BigDecimal = getThirtyThree()
    fun twentyOne(): BigDecimal = getTwentyOne()
    fun three(): BigDecimal = getThree()
    fun six(): BigDecimal = getSix()
    fun million(): BigDecimal = getMillion()
    fun euler(): BigDecimal = getEuler()
    fun eight(): BigDecimal = getEight()
    fun ten(): BigDecimal = getTen()
    fun half(): BigDecimal = half
    fun mathContext(): MathContext = context()
    fun thirtyTwo(): BigDecimal = BigDecimal.valueOf(32L)
    fun oneHundredSixty(): BigDecimal = BigDecimal.valueOf(160L)
    fun threeHundredSixty(): BigDecimal = BigDecimal.valueOf(360L)
    fun oneThousandTwentyFour(): BigDecimal = BigDecimal.valueOf(1024L)
    fun threeThousandSixHundred(): BigDecimal = BigDecimal.valueOf(3600L)
    /**
     * The product is computed exactly on every call, without a MathContext.
     */
    fun twoPi(): BigDecimal = getPi().multiply(getTwo())
    /** Imperial cups and half pints in an imperial gallon (a cup is half a pint). */
    fun imperialCupsPerGallon(): BigDecimal = getSixteen()
    fun imperialHalfPintsPerGallon(): BigDecimal = getSixteen()

    /** The negative-zero marker (a zero told apart by identity, as in "-0 3/4"). */
    val nan: BigDecimal = BigDecimal(BigInteger.ZERO, 0)
    val zero: BigDecimal = BigDecimal.ZERO
    val crossMath = CrossMath
    fun negativeZero(): BigDecimal = nan
    fun signOf(value: BigDecimal): Int = if (value === nan) -1 else value.signum()

    /** Cross products that compare two fractions. */
    object CrossMath {
        fun crossMultiply(a: BigDecimal, b: BigDecimal): BigDecimal = a.multiply(b)
        // The result is -1, 0 or 1. Example: (-3, 4) gives -1, and a zero on either side gives 0.
        fun signedCross(numerator: BigDecimal, denominator: BigDecimal): Int = numerator.signum() * denominator.signum()
    }

    private val half: BigDecimal = BigDecimal("0.5")
    private val negOne: BigDecimal = BigDecimal.ONE.negate()
    private val minusNine: BigDecimal = BigDecimal.valueOf(-9L)
}
