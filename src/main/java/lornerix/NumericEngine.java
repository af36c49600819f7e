/*
 * Implements the calculator's arithmetic on BigDecimal through one shared engine. configure sets
 * its precision, range and number base, and it must run before any operation that reads those
 * settings. Decimal mode keeps fractions and flushes tiny results to zero. Non-decimal modes treat
 * values as signed two's-complement integers of a fixed digit count and floor rounded results.
 * Basic operations compute at workPrecision, pass through checkRange, which raises RESULT_TOO_BIG
 * beyond the bounds, and are then rounded by finish. Logarithms, powers, roots and sine and cosine
 * are series summed until samePrefix sees two successive partial sums agree, and the inverse and
 * hyperbolic functions are built on them.
 */
package lornerix;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

public class NumericEngine {
    /**
     * Fixed 105-digit context used to derive oneThird, halfPi and quarterPi; the operations below
     * compute with workContext, which configure sizes from the digit count.
     */
    public static final MathContext mathContext = new MathContext(105, RoundingMode.HALF_UP);
    public static final BigDecimal pi = new BigDecimal("3.141592653589793238462643383279502884197169399375105820974944592307816406286208998628034825342117067982148");
    public static final BigDecimal euler = new BigDecimal("2.718281828459045235360287471352662497757247093699959574966967627724076630353547594571382178525166427427466");
    /**
     * ln10 and ln2 restore the logarithm terms that logSeries removes when it scales its argument
     * by powers of ten or halves it.
     */
    public static final BigDecimal ln10 = new BigDecimal("2.302585092994045684017991454684364207601101488628772976033327900967572609677352480235997205089598298341967");
    public static final BigDecimal ln2 = new BigDecimal("0.693147180559945309417232121458176568075500134360255254120680009493393621969694715605863326996418687542001");
    public static final BigDecimal minusOne = new BigDecimal("-1");
    public static final BigDecimal half = new BigDecimal("0.5");
    public static final BigDecimal two = BigDecimal.valueOf(2);
    public static final BigDecimal three = BigDecimal.valueOf(3);
    public static final BigDecimal oneThird = BigDecimal.ONE.divide(three, mathContext);
    public static final BigDecimal four = BigDecimal.valueOf(4);
    public static final BigDecimal five = BigDecimal.valueOf(5);
    public static final BigDecimal eight = BigDecimal.valueOf(8);
    public static final BigDecimal nine = BigDecimal.valueOf(9);
    public static final BigDecimal twentyOne = BigDecimal.valueOf(21);
    public static final BigDecimal thirtyThree = BigDecimal.valueOf(33);
    public static final BigDecimal forty = BigDecimal.valueOf(40);
    public static final BigDecimal sixty = BigDecimal.valueOf(60);
    public static final BigDecimal hundred = BigDecimal.valueOf(100);
    public static final BigDecimal oneEighty = BigDecimal.valueOf(180);
    public static final BigDecimal twoHundred = BigDecimal.valueOf(200);
    public static final BigDecimal threeSixty = BigDecimal.valueOf(360);
    public static final BigDecimal thousand = BigDecimal.valueOf(1000);
    public static final BigDecimal binaryKilo = BigDecimal.valueOf(1024);
    public static final BigDecimal secondsPerHour = BigDecimal.valueOf(3600);
    public static final BigDecimal tenThousand = BigDecimal.valueOf(10000);
    public static final BigDecimal hundredThousand = BigDecimal.valueOf(100000);
    public static final BigDecimal million = BigDecimal.valueOf(1000000);
    /**
     * twoPi is the period by which sin and cos reduce their radian argument; halfPi and quarterPi
     * serve the arcsine and arctangent identities further down.
     */
    public static final BigDecimal twoPi = pi.multiply(two);
    public static final BigDecimal halfPi = pi.divide(two, mathContext);
    public static final BigDecimal quarterPi = pi.divide(BigDecimal.valueOf(4), mathContext);

    /**
     * intMax bounds the root degree that root passes on as an int shift width to powerSeries.
     */
    public static final BigDecimal intMax = BigDecimal.valueOf(Integer.MAX_VALUE);
    /**
     * limit, 1e50, is the largest angle magnitude sin and cos accept before raising
     * DISPLAY_NUMBER_TOO_BIG.
     */
    public static final BigDecimal limit = new BigDecimal("1e50");

    /**
     * workContext carries workPrecision digits for intermediate steps. roundContext carries
     * roundPrecision, two digits fewer, and roundResult uses it for final results.
     */
    private MathContext workContext;
    private MathContext roundContext;

    private int workPrecision;
    private int roundPrecision;
    /**
     * exponentLimit is stored here and, in floating-point decimal mode, sets the bounds as
     * 1E(10^exponentLimit).
     */
    private int exponentLimit;
    /**
     * digits is the display digit count. Besides the bounds, it sets how many random digits random
     * builds and the flush-to-zero threshold in sin and cos.
     */
    private int digits;
    private Radix base;

    /**
     * Both bounds are exclusive: checkRange rejects any value equal to or beyond them. In integer
     * modes upperBound is half of radix^digits, so twice it is the full modulus used for wrapping.
     */
    private BigDecimal upperBound;
    private BigDecimal lowerBound;
    /**
     * These two values mark the underflow band in decimal mode. They are null in integer modes,
     * where checkRange skips that test.
     */
    private BigDecimal maxNegative;
    private BigDecimal minPositive;

    /**
     * maxShift is the bit width for shifts and rotations: digits times 1, 3 or 4 for BIN, OCT or
     * HEX, otherwise 0.
     */
    private int maxShift;
    /**
     * True for every base except DEC; it turns on flooring in roundResult and turns off the
     * underflow flush in checkRange.
     */
    private boolean integerMode;

    /**
     * Single shared engine; getInstance creates it on first call, so every caller sees the
     * settings of the last configure.
     */
    private static NumericEngine instance = null;

    private NumericEngine() {
    }

    public static NumericEngine getInstance() {
        if (instance == null) {
            instance = new NumericEngine();
        }

        return instance;
    }

    public int getDigits() {
        return this.digits;
    }

    public int getRoundPrecision() {
        return this.roundPrecision;
    }

    /**
     * Derives the precision contexts, bounds and shift width from the display settings. Example
     * with digits 12: basePrecision = min(max(24, 10), 100) = 24, so workPrecision is 29 and
     * roundPrecision is 27. Digits below 5 still get 10, and digits above 50 are capped at 100.
     */
    public void configure(Radix base, boolean fpMode, int digits, int exponentLimit) {
        this.digits = digits;
        this.exponentLimit = exponentLimit;
        this.base = base;

        int basePrecision = Math.min(Math.max(digits * 2, 10), 100);
        this.workPrecision = basePrecision + 5;
        this.roundPrecision = basePrecision + 3;
        this.workContext = new MathContext(this.workPrecision, RoundingMode.HALF_UP);
        this.roundContext = new MathContext(this.roundPrecision, RoundingMode.HALF_UP);

        if (base == Radix.DEC) {
            String upperText;
            String lowerText;
            // In floating-point mode the exponent range comes from exponentLimit: exponentLimit 2
            // gives the text "100", bounds of ±1E100 and a smallest kept magnitude of 1E-100.
            // Otherwise the bounds follow the digit count, e.g. ±1E12 for digits 12.
            if (fpMode) {
                String exponentText = String.valueOf((long) Math.pow(10.0D, exponentLimit));

                upperText = "1E" + exponentText;
                lowerText = "1E-" + exponentText;
            } else {
                upperText = "1E" + digits;
                lowerText = "1E-" + digits;
            }

            this.upperBound = new BigDecimal(upperText);
            this.lowerBound = this.upperBound.negate();
            this.minPositive = new BigDecimal(lowerText);
            this.maxNegative = this.minPositive.negate();
            this.maxShift = 0;
            this.integerMode = false;
            // Decimal mode ends here, with no shift width and no integer flooring.
            return;
        }

        // Integer modes use a signed two's-complement range. For HEX with digits 8, upperBound =
        // 16^8 / 2 = 2147483648 and lowerBound = -2147483649, so checkRange accepts -2147483648
        // through 2147483647.
        this.upperBound = BigDecimal.valueOf(base.getRadix()).pow(digits).divide(two);
        this.lowerBound = this.upperBound.negate().subtract(BigDecimal.ONE);
        this.minPositive = null;
        this.maxNegative = null;
        switch (base) {
            case BIN:
                this.maxShift = digits;
                break;
            case OCT:
                this.maxShift = digits * 3;
                break;
            case HEX:
                this.maxShift = digits * 4;
                break;
            default:
                this.maxShift = 0;
                break;
        }
        this.integerMode = true;
    }

    /**
     * Drops the fraction toward zero: 2.7 gives 2 and -2.7 gives -2, and anything strictly between
     * -1 and 1 gives a plain zero.
     */
    public BigDecimal truncate(BigDecimal value) {
        return value.compareTo(minusOne) == 1 && value.compareTo(BigDecimal.ONE) == -1 ? BigDecimal.ZERO : new BigDecimal(value.toBigInteger());
    }

    /**
     * Rounds toward negative infinity. 2.5 gives 2 through toBigInteger. -2.5 first truncates to
     * -2, which differs from the input and is negative, so one is subtracted to give -3. -0.5
     * falls in the second branch and gives -1.
     */
    public BigDecimal floor(BigDecimal value) {
        BigDecimal result;
        if (value.signum() >= 0 && value.compareTo(BigDecimal.ONE) == -1) {
            result = BigDecimal.ZERO;
        } else if (value.compareTo(minusOne) >= 0 && value.signum() == -1) {
            result = minusOne;
        } else {
            BigInteger wholeNumber = value.toBigInteger();
            result = new BigDecimal(wholeNumber);
            if (result.compareTo(value) != 0 && value.signum() == -1) {
                result = result.subtract(BigDecimal.ONE);
            }
        }

        return result;
    }

    /**
     * A value counts as an integer when dropping its fraction leaves it numerically unchanged, so
     * 3.00 passes despite its scale of 2.
     */
    public boolean isInteger(BigDecimal value) {
        BigInteger wholeNumber = value.toBigInteger();
        return (new BigDecimal(wholeNumber)).compareTo(value) == 0;
    }

    public boolean isZero(BigDecimal value) {
        return value.signum() == 0;
    }

    public boolean isNegative(BigDecimal value) {
        return value.signum() == -1;
    }

    /**
     * Uses the remainder by two, so 4 is even while 3 and 2.5 are not; powerRecursive and root
     * call it with integer values.
     */
    public boolean isEven(BigDecimal value) {
        return this.isZero(value.remainder(two, this.workContext));
    }

    /**
     * Returns the power of ten of the leading digit. It starts from the unscaled value and divides
     * or multiplies by ten until the value lies in [1, 10). Example: 1234.5 has scale 1, so
     * exponent starts at -1 with 12345, and four divisions give 1.2345 and exponent 3. 0.05 starts
     * at -2 with 5 and stays there.
     */
    public int orderOfMagnitude(BigDecimal value) {
        int exponent = -value.scale();

        BigDecimal scaledValue;
        for (scaledValue = value.scaleByPowerOfTen(-exponent); scaledValue.compareTo(BigDecimal.TEN) != -1; ++exponent) {
            scaledValue = scaledValue.divide(BigDecimal.TEN);
        }

        while (scaledValue.compareTo(BigDecimal.ONE) == -1) {
            scaledValue = scaledValue.multiply(BigDecimal.TEN);
            --exponent;
        }

        return exponent;
    }

    /**
     * Raises RESULT_TOO_BIG on or beyond either bound. In decimal mode a nonzero value strictly
     * between maxNegative and minPositive is replaced by zero, so underflow yields zero instead of
     * an error.
     */
    public BigDecimal checkRange(BigDecimal value) {
        if (value.compareTo(this.upperBound) >= 0 || value.compareTo(this.lowerBound) <= 0) {
            throw new CalcException(CalcError.RESULT_TOO_BIG);
        }

        if (!this.integerMode && value.compareTo(this.minPositive) < 0 && value.compareTo(this.maxNegative) > 0) {
            value = BigDecimal.ZERO;
        }

        return value;
    }

    /**
     * Convergence test for the series loops. Two values match when the first workPrecision
     * characters of their plain text agree. One more character is allowed for a leading minus sign
     * and one for a decimal point, both judged from the first value. Shorter texts are compared in
     * full.
     */
    public boolean samePrefix(BigDecimal first, BigDecimal second) {
        int requiredLength = this.workPrecision;
        String firstText = first.toPlainString();
        String secondText = second.toPlainString();

        if (firstText.indexOf("-") == 0) {
            requiredLength += 1;
        }

        if (firstText.indexOf(".") != -1) {
            requiredLength += 1;
        }

        int firstLimit = requiredLength > firstText.length() ? firstText.length() : requiredLength;
        int secondLimit = requiredLength > secondText.length() ? secondText.length() : requiredLength;
        return firstText.substring(0, firstLimit).equals(secondText.substring(0, secondLimit));
    }

    /**
     * In integer modes a result is rounded to roundPrecision and then floored, so 7/2 gives 3 and
     * -7/2 gives -4. Passing isAngle skips the flooring, so intermediate logarithms keep their
     * fraction. In decimal mode a value is rounded only when it has more than roundPrecision
     * digits.
     */
    private BigDecimal roundResult(BigDecimal value, boolean isAngle) {
        if (this.integerMode && !isAngle) {
            if (value.precision() > this.roundPrecision) {
                value = value.round(this.roundContext);
            }

            value = this.floor(value);
        } else if (value.precision() > this.roundPrecision) {
            value = value.round(this.roundContext);
        }

        return value;
    }

    private BigDecimal finish(BigDecimal value) {
        return this.roundResult(value, false);
    }

    public BigDecimal getUpperBound() {
        return this.upperBound;
    }

    /**
     * Maps a negative integer to its unsigned two's-complement form by adding the modulus
     * 2·upperBound. With HEX digits 2 the modulus is 256, so -1 becomes 255. Non-negative values
     * pass through.
     */
    public BigDecimal wrapPositive(BigDecimal value) {
        return value.signum() == -1 ? this.upperBound.multiply(two).add(value) : value;
    }

    /**
     * Inverse of wrapPositive: values at or above upperBound lose one modulus, so 255 becomes -1
     * with HEX digits 2, while 127 stays.
     */
    public BigDecimal wrapRange(BigDecimal value) {
        return value.compareTo(this.upperBound) != -1 ? value.subtract(this.upperBound.multiply(two)) : value;
    }

    /**
     * Inclusive check, so a magnitude equal to the limit still passes.
     */
    public boolean withinLimit(BigDecimal angle, BigDecimal limitValue) {
        return angle.abs().compareTo(limitValue) <= 0;
    }

    /**
     * Example: 12345 with scale 0 has a 14-bit unscaled value, so the estimate is (14 + 1) / 3.32
     * truncated to 4, its true exponent.
     */
    public int estimateDecimalExponent(BigDecimal value) {
        // Estimates the decimal exponent of the value from the bit length of the unscaled value
        // divided by log2(10) ≈ 3.3219.
        return -value.scale() + (int) ((value.unscaledValue().bitLength() + 1) / 3.321928F);
    }

    /**
     * Converts through the two options in mirrored order. The source side is negated if
     * isRadixSupported, shifted by getExtra and inverted if isFixedPoint. The value is then scaled
     * by from.getValue() over to.getValue(). The target side applies the same steps in reverse
     * order. A zero is kept as zero instead of being inverted.
     */
    public BigDecimal computeRatio(BigDecimal value, CalcOption from, CalcOption to) {
        BigDecimal sourceValue = value;
        if (from.isRadixSupported()) {
            sourceValue = sourceValue.negate();
        }

        sourceValue = sourceValue.add(from.getExtra(), this.workContext);
        if (from.isFixedPoint()) {
            if (sourceValue.signum() == 0) {
                sourceValue = BigDecimal.ZERO;
            } else {
                sourceValue = BigDecimal.ONE.divide(sourceValue, this.workContext);
            }
        }

        sourceValue = sourceValue.multiply(from.getValue(), this.workContext);
        sourceValue = sourceValue.divide(to.getValue(), this.workContext);
        if (to.isFixedPoint()) {
            if (sourceValue.signum() == 0) {
                sourceValue = BigDecimal.ZERO;
            } else {
                sourceValue = BigDecimal.ONE.divide(sourceValue, this.workContext);
            }
        }

        sourceValue = sourceValue.subtract(to.getExtra(), this.workContext);
        if (to.isRadixSupported()) {
            sourceValue = sourceValue.negate();
        }

        // Any magnitude below 1E-100 is returned as zero before the final rounding.
        if (sourceValue.abs().compareTo(BigDecimal.valueOf(1.0E-100D)) == -1) {
            sourceValue = BigDecimal.ZERO;
        }

        return this.finish(sourceValue);
    }

    /**
     * When the estimated exponents differ by more than 110, more than the largest workPrecision of
     * 105, the smaller operand cannot change the rounded sum. The larger operand is then returned
     * as it is, without range check or rounding. Otherwise the sum is range-checked and rounded.
     */
    public BigDecimal addValues(BigDecimal first, BigDecimal second) {
        BigDecimal result = first;
        int firstMagnitude = this.estimateDecimalExponent(first);
        int secondMagnitude = this.estimateDecimalExponent(second);
        if (Math.abs(firstMagnitude - secondMagnitude) > 110) {
            if (firstMagnitude <= secondMagnitude) {
                result = second;
            }
        } else {
            result = this.checkRange(first.add(second, this.workContext));
            result = this.finish(result);
        }

        return result;
    }

    /**
     * Same shortcut as addValues. When the second operand dominates, its negation is the result: 1
     * minus 1E200 has estimates 0 and 200 and returns -1E200.
     */
    public BigDecimal subtractValues(BigDecimal first, BigDecimal second) {
        BigDecimal result = first;
        int firstMagnitude = this.estimateDecimalExponent(first);
        int secondMagnitude = this.estimateDecimalExponent(second);
        if (Math.abs(firstMagnitude - secondMagnitude) > 110) {
            if (firstMagnitude <= secondMagnitude) {
                result = second.negate();
            }
        } else {
            result = this.checkRange(first.subtract(second, this.workContext));
            result = this.finish(result);
        }

        return result;
    }

    /**
     * Products, and the quotients and remainders below, are range-checked at workPrecision and
     * only then rounded by finish.
     */
    public BigDecimal multiplyValues(BigDecimal first, BigDecimal second) {
        return this.finish(this.checkRange(first.multiply(second, this.workContext)));
    }

    public BigDecimal divideValues(BigDecimal dividend, BigDecimal divisor) {
        if (this.isZero(divisor)) {
            throw new CalcException(CalcError.DIVISION_BY_ZERO);
        }

        return this.finish(this.checkRange(dividend.divide(divisor, this.workContext)));
    }

    /**
     * BigDecimal.remainder with a MathContext fails when the integer quotient needs more digits
     * than that precision, and that case is reported as PARAMETERS_OUT_OF_RANGE. The remainder
     * keeps the dividend's sign, so -7 modulo 3 is -1.
     */
    public BigDecimal remainderValues(BigDecimal dividend, BigDecimal divisor) {
        if (this.isZero(divisor)) {
            throw new CalcException(CalcError.DIVISION_BY_ZERO);
        }

        BigDecimal result;
        try {
            result = dividend.remainder(divisor, this.workContext);
        } catch (ArithmeticException exception) {
            throw new CalcException(CalcError.PARAMETERS_OUT_OF_RANGE);
        }

        return this.finish(this.checkRange(result));
    }

    /**
     * Scales by 1 + p/100: 200 plus 10 percent is 200 × 1.1 = 220.
     */
    public BigDecimal addPercent(BigDecimal value, BigDecimal percentage) {
        BigDecimal factor = BigDecimal.ONE.add(percentage.divide(hundred, this.workContext), this.workContext);
        return this.finish(this.checkRange(value.multiply(factor, this.workContext)));
    }

    /**
     * Scales by 1 − p/100: 200 minus 10 percent is 180, and a percentage above 100 gives a
     * negative result.
     */
    public BigDecimal subtractPercent(BigDecimal value, BigDecimal percentage) {
        BigDecimal factor = BigDecimal.ONE.subtract(percentage.divide(hundred, this.workContext), this.workContext);
        return this.finish(this.checkRange(value.multiply(factor, this.workContext)));
    }

    /**
     * 10 percent of 200 is 200 × 0.1 = 20.
     */
    public BigDecimal percentOf(BigDecimal value, BigDecimal percentage) {
        return this.finish(this.checkRange(value.multiply(percentage.divide(hundred, this.workContext), this.workContext)));
    }

    /**
     * Recovers the whole from a part: 20 divided by 10 percent is 20 / 0.1 = 200. A zero
     * percentage is rejected before the inner division.
     */
    public BigDecimal divideByPercent(BigDecimal value, BigDecimal percentage) {
        if (this.isZero(percentage)) {
            throw new CalcException(CalcError.DIVISION_BY_ZERO);
        }

        return this.finish(this.checkRange(value.divide(percentage.divide(hundred, this.workContext), this.workContext)));
    }

    /**
     * Multiplies 1 through n, range-checking each partial product. A large n therefore stops with
     * RESULT_TOO_BIG once the product reaches upperBound. 0 gives 1 and 5 gives 120. The product
     * is not passed through finish.
     */
    public BigDecimal factorial(BigDecimal value) {
        if (value.signum() < 0 || !this.isInteger(value) || value.compareTo(new BigDecimal(Integer.MAX_VALUE)) == 1) {
            throw new CalcException(CalcError.PARAMETERS_OUT_OF_RANGE);
        }

        BigDecimal product = BigDecimal.ONE;
        int upperLimit = value.intValue();
        for (int counter = 1; counter <= upperLimit; ++counter) {
            product = this.checkRange(product.multiply(BigDecimal.valueOf(counter), this.workContext));
        }

        return product;
    }

    public BigDecimal getPi() {
        return pi;
    }

    public BigDecimal getE() {
        return euler;
    }

    public BigDecimal sign(BigDecimal value) {
        return BigDecimal.valueOf(value.signum());
    }

    public BigDecimal abs(BigDecimal value) {
        return value.abs();
    }

    /**
     * In integer modes finish floors the quotient, so the reciprocal of 3 is 0.
     */
    public BigDecimal reciprocal(BigDecimal value) {
        if (this.isZero(value)) {
            throw new CalcException(CalcError.DIVISION_BY_ZERO);
        }

        return this.finish(BigDecimal.ONE.divide(value, this.workContext));
    }

    /**
     * Builds a random number from Math.random digit strings with their leading "0." removed. In
     * decimal mode the text starts with "0." and is cut to digits + 1 characters, giving a
     * fraction in [0, 1) with digits − 1 fractional digits. In other bases it is an integer of
     * floor(digits·log10(radix)) + 1 decimal digits, e.g. 10 for HEX with digits 8, reduced modulo
     * upperBound.
     */
    public BigDecimal random() {
        String randomDigits = "";
        int requiredLength;
        int neededLength;
        if (this.base == Radix.DEC) {
            requiredLength = this.digits + 1;
            neededLength = this.digits + 1;
            randomDigits = "0.";
        } else {
            double log10 = Math.log10(this.base.getRadix());
            requiredLength = (int) ((double) this.digits * log10) + 1;
            neededLength = requiredLength + 1;
        }

        for (; randomDigits.length() < neededLength; randomDigits = randomDigits + String.valueOf(Math.random()).substring(2)) {
        }

        randomDigits = randomDigits.substring(0, Math.min(requiredLength, randomDigits.length()));

        BigDecimal generated = BigDecimal.ZERO;

        // Text that does not parse leaves the result at zero.
        try {
            generated = new BigDecimal(randomDigits);
        } catch (Exception ignored) {
        }

        if (this.base == Radix.DEC) {
            generated = this.finish(generated);
        } else {
            generated = generated.remainder(this.upperBound);
        }

        return generated;
    }

    // ln(x) = 2 * atanh((x - 1) / (x + 1)), with x first reduced into [1, 5]
    public BigDecimal logSeries(BigDecimal value, boolean isAngle) {
        // Zero and negative arguments are rejected before any scaling.
        if (value.signum() != 1) {
            throw new CalcException(CalcError.PARAMETERS_OUT_OF_RANGE);
        }

        boolean halved = false;
        int magnitude = 0;
        // Arguments outside [1, 10] are scaled by their order of magnitude, which is added back
        // later as magnitude·ln10; for example, 200 becomes 2 with magnitude 2.
        if (value.compareTo(BigDecimal.TEN) == 1 || value.compareTo(BigDecimal.ONE) == -1) {
            magnitude = this.orderOfMagnitude(value);
            value = value.scaleByPowerOfTen(-magnitude);
        }

        // Halving moves (5, 10] into (2.5, 5], and ln2 is added back at the end; 8 becomes 4.
        if (value.compareTo(five) == 1) {
            value = value.divide(two, this.workContext);
            halved = true;
        }

        // The series argument s = (x − 1)/(x + 1) is 1/3 for x = 2. Each loop pass multiplies the
        // running power by s twice and adds s^k/k for odd k = 3, 5, 7 and onward.
        BigDecimal normalized = value.subtract(BigDecimal.ONE, this.workContext);
        BigDecimal denominator = value.add(BigDecimal.ONE, this.workContext);
        BigDecimal seedValue = normalized.divide(denominator, this.workContext);
        BigDecimal poweredTerm = seedValue;
        int termIndex = 1;

        BigDecimal result = seedValue;
        BigDecimal previousResult = null;
        while (previousResult == null || !this.samePrefix(result, previousResult)) {
            termIndex += 2;
            poweredTerm = poweredTerm.multiply(seedValue, this.workContext).multiply(seedValue, this.workContext);
            previousResult = result;
            result = result.add(poweredTerm.divide(BigDecimal.valueOf(termIndex), this.workContext), this.workContext);
        }

        // The loop sums atanh(s), so doubling gives the logarithm of the reduced argument before
        // the ln10 and ln2 corrections.
        result = result.multiply(two, this.workContext);
        if (magnitude != 0) {
            BigDecimal magnitudeCorrection = BigDecimal.valueOf(magnitude);
            result = result.add(magnitudeCorrection.multiply(ln10, this.workContext), this.workContext);
        }

        if (halved) {
            result = result.add(ln2, this.workContext);
        }

        // isAngle only decides whether integer mode floors the result; callers that need the
        // fraction pass true.
        return this.roundResult(result, isAngle);
    }

    /**
     * Passes false, so in integer modes the logarithm is floored: ln 10 gives 2.
     */
    public BigDecimal naturalLog(BigDecimal value) {
        return this.logSeries(value, false);
    }

    /**
     * Both logarithms are taken with isAngle set, so integer modes do not floor them before the
     * division; log base 10 of 1000 is 6.9077… / 2.3025… = 3 before finish. Base 1 is rejected
     * because its logarithm is zero, and non-positive bases and arguments are rejected as well.
     */
    public BigDecimal logBase(BigDecimal base, BigDecimal value) {
        //noinspection ComparatorResultComparison
        if (base.compareTo(BigDecimal.ONE) == 0 || base.signum() <= 0 || value.signum() <= 0) {
            throw new CalcException(CalcError.PARAMETERS_OUT_OF_RANGE);
        }

        BigDecimal numerator = this.logSeries(value, true);
        BigDecimal denominator = this.logSeries(base, true);
        BigDecimal result = numerator.divide(denominator, this.workContext);
        return this.finish(result);
    }

    public BigDecimal log10(BigDecimal value) {
        return this.logBase(BigDecimal.TEN, value);
    }

    // value^exponent as the series of exp(exponent * ln(value))
    private BigDecimal powerSeries(BigDecimal value, BigDecimal exponent, int maxShift) {
        boolean reciprocalApplied = false;
        int magnitude = 0;
        BigDecimal normalizedValue = value;
        // Arguments below one are inverted first, so the logarithm is non-negative, and the result
        // is inverted back at the end.
        if (value.compareTo(BigDecimal.ONE) < 0) {
            normalizedValue = BigDecimal.ONE.divide(value, this.workContext);
            reciprocalApplied = true;
        }

        // With a shift given, a value whose negative scale exceeds 10 has powers of ten removed;
        // root is the caller that passes one. For 1E30 stored with scale -30 and degree 3, k = 30
        // / 3 = 10, so 10^30 is removed, leaving 1, and the result is later scaled by 10^10.
        if (maxShift != -1) {
            int scaleExponent = -normalizedValue.scale();
            if (scaleExponent > 10) {
                int exponentCorrection = scaleExponent / maxShift;
                normalizedValue = normalizedValue.scaleByPowerOfTen(-(exponentCorrection * maxShift));
                magnitude = exponentCorrection;
            }
        }

        BigDecimal logarithm = this.logSeries(normalizedValue, true);
        BigDecimal logPower = BigDecimal.ONE;
        BigDecimal exponentPower = BigDecimal.ONE;
        BigDecimal factorial = BigDecimal.ONE;
        int factorialCounter = 0;
        BigDecimal result = BigDecimal.ZERO;

        BigDecimal previousResult = null;
        // Each pass adds the term for the current n before the factorial and both powers advance
        // to n + 1; the first pass adds 1 for n = 0.
        while (previousResult == null || !this.samePrefix(result, previousResult)) {
            // Sums of (exponent*ln)^n / n! give exp(exponent*ln(value)).
            BigDecimal updatedResult = result.add(logPower.multiply(exponentPower).divide(factorial, this.workContext), this.workContext);
            ++factorialCounter;
            factorial = factorial.multiply(BigDecimal.valueOf(factorialCounter), this.workContext);
            logPower = logPower.multiply(logarithm, this.workContext);
            exponentPower = exponentPower.multiply(exponent, this.workContext);
            previousResult = result;
            result = updatedResult;
        }

        if (maxShift != -1) {
            // The removed powers of ten come back as 10^magnitude, or as 10^−magnitude when the
            // exponent is negative.
            result = result.scaleByPowerOfTen(exponent.signum() == 1 ? magnitude : -magnitude);
        }

        if (reciprocalApplied) {
            result = BigDecimal.ONE.divide(result, this.workContext);
        }

        return result;
    }

    /**
     * Exponentiation by squaring for integer exponents. A negative exponent inverts the base, an
     * even one squares the base and halves the exponent, and an odd one keeps one factor of the
     * base. Example: 3^5 = 3 · 9^2 = 3 · 81 = 243. The base is range-checked at each level, so
     * overflow raises RESULT_TOO_BIG before the squares grow further.
     */
    private BigDecimal powerRecursive(BigDecimal base, BigDecimal exponent, int maxShiftLimit) {
        BigDecimal result;
        if (exponent.signum() == -1) {
            BigDecimal reciprocal = BigDecimal.ONE.divide(base, this.workContext);
            result = this.powerRecursive(reciprocal, exponent.negate(), maxShiftLimit);
        } else {
            result = this.checkRange(base);
            if (this.isZero(exponent)) {
                result = BigDecimal.ONE;
            } else if (exponent.compareTo(BigDecimal.ONE) != 0) {
                if (this.isEven(exponent)) {
                    result = this.powerRecursive(result.multiply(result, this.workContext), exponent.divide(two, this.workContext), maxShiftLimit);
                } else {
                    BigDecimal nextExponent = exponent.subtract(BigDecimal.ONE, this.workContext).divide(two, this.workContext);
                    result = result.multiply(this.powerRecursive(result.multiply(result, this.workContext), nextExponent, maxShiftLimit), this.workContext);
                }
            }
        }

        return result;
    }

    /**
     * Zero to a zero or negative power is rejected, and zero to a positive power is zero. A
     * fractional exponent is split by truncation toward zero: 2^2.5 = 2^2 · 2^0.5, and −2.5 splits
     * into −2 and −0.5.
     */
    private BigDecimal powerReal(BigDecimal base, BigDecimal exponent, int maxShiftLimit) {
        BigDecimal result;
        if (this.isZero(base)) {
            if (exponent.signum() <= 0) {
                throw new CalcException(CalcError.PARAMETERS_OUT_OF_RANGE);
            }

            result = BigDecimal.ZERO;
        } else {
            BigDecimal composed;
            if (this.isInteger(exponent)) {
                composed = this.powerRecursive(base, exponent, maxShiftLimit);
            } else {
                BigDecimal integerPart = exponent.setScale(0, BigDecimal.ROUND_DOWN);
                BigDecimal fractionPart = exponent.subtract(integerPart);
                composed = this.powerRecursive(base, integerPart, maxShiftLimit).multiply(
                        this.powerSeries(base, fractionPart, maxShiftLimit), this.workContext);
            }

            composed = this.checkRange(composed);
            result = this.finish(composed);
        }

        return result;
    }

    /**
     * The shift argument −1 turns off the power-of-ten scaling in powerSeries.
     */
    public BigDecimal power(BigDecimal base, BigDecimal exponent) {
        return this.powerReal(base, exponent, -1);
    }

    /**
     * Odd integer degrees accept a negative radicand: root(−8, 3) computes 8^(1/3) = 2 and negates
     * it. Integer degrees below Integer.MAX_VALUE are also passed on as the shift width, so
     * radicands with many trailing zeros are scaled down before the series.
     */
    public BigDecimal root(BigDecimal value, BigDecimal degree) {
        if (this.isZero(degree)) {
            throw new CalcException(CalcError.PARAMETERS_OUT_OF_RANGE);
        }

        BigDecimal baseValue = value;
        boolean negative = false;
        boolean integerDegree = this.isInteger(degree);
        if (value.signum() == -1 && integerDegree && !this.isEven(degree)) {
            baseValue = value.negate();
            negative = true;
        }

        int maxShiftValue = integerDegree && degree.abs().compareTo(intMax) == -1 ? degree.abs().intValue() : -1;
        BigDecimal reciprocal = BigDecimal.ONE.divide(degree, this.workContext);
        BigDecimal powered = this.powerReal(baseValue, reciprocal, maxShiftValue);
        if (negative) {
            powered = powered.negate();
        }

        return this.finish(powered);
    }

    /**
     * exp, and tenPow below, reuse powerReal with base e or 10, so they share its exponent split
     * and range check.
     */
    public BigDecimal exp(BigDecimal value) {
        return this.powerReal(euler, value, -1);
    }

    public BigDecimal tenPow(BigDecimal value) {
        return this.powerReal(BigDecimal.TEN, value, -1);
    }

    /**
     * Converts through fixed ratios, 180 degrees = π radians = 200 grads, so 90 degrees becomes
     * 100 grads. Pairs with no case, such as equal units, leave the value unchanged apart from
     * finish.
     */
    public BigDecimal convertAngle(BigDecimal value, AngleUnit from, AngleUnit to) {
        BigDecimal converted = value;
        if (from == AngleUnit.DEG) {
            switch (to) {
                case RAD:
                    converted = value.multiply(pi, this.workContext).divide(oneEighty, this.workContext);
                    break;
                case GRAD:
                    converted = value.multiply(BigDecimal.TEN, this.workContext).divide(nine, this.workContext);
            }
        }

        if (from == AngleUnit.RAD) {
            switch (to) {
                case GRAD:
                    converted = value.multiply(twoHundred, this.workContext).divide(pi, this.workContext);
                    break;
                case DEG:
                    converted = value.multiply(oneEighty, this.workContext).divide(pi, this.workContext);
            }
        }

        if (from == AngleUnit.GRAD) {
            switch (to) {
                case RAD:
                    converted = value.multiply(pi, this.workContext).divide(twoHundred, this.workContext);
                    break;
                case DEG:
                    converted = value.multiply(nine, this.workContext).divide(BigDecimal.TEN, this.workContext);
            }
        }

        return this.finish(converted);
    }

    // Taylor series x - x^3/3! + x^5/5! - ...
    public BigDecimal sin(BigDecimal value, AngleUnit unit) {
        // Arguments beyond ±1e50 in the given unit are rejected before conversion.
        if (!this.withinLimit(value, limit)) {
            throw new CalcException(CalcError.DISPLAY_NUMBER_TOO_BIG);
        }

        value = this.convertAngle(value, unit, AngleUnit.RAD);
        // The remainder keeps the sign, so the reduced angle lies in (−2π, 2π).
        value = value.remainder(twoPi);
        BigDecimal factorial = BigDecimal.ONE;
        BigDecimal power = value;
        int factorialCounter = 1;
        BigDecimal result = value;
        boolean add = true;

        BigDecimal previousResult = null;
        while (previousResult == null || !this.samePrefix(result, previousResult)) {
            factorialCounter += 2;
            add = !add;
            // The factorial grows by two factors per pass, 1 to 3! = 6 and then 5! = 120, matching
            // the odd powers.
            factorial = factorial.multiply(BigDecimal.valueOf(factorialCounter - 1), this.workContext).multiply(BigDecimal.valueOf(factorialCounter), this.workContext);
            power = power.multiply(value, this.workContext).multiply(value, this.workContext);
            BigDecimal term = power.divide(factorial, this.workContext);
            previousResult = result;
            result = add ? result.add(term, this.workContext) : result.subtract(term, this.workContext);
        }

        // Results smaller than 10^t are cleared, where t is −0.85·digits truncated toward zero.
        // For digits 12, −10.2 becomes −10, so sin(π) yields 0 rather than the series' tiny
        // remainder.
        float threshold = -0.85F * (float) this.digits;
        BigDecimal minimum = BigDecimal.ONE.scaleByPowerOfTen((int) threshold);
        if (result.abs().compareTo(minimum) == -1) {
            result = BigDecimal.ZERO;
        }

        return this.finish(result);
    }

    // Taylor series 1 - x^2/2! + x^4/4! - ...
    public BigDecimal cos(BigDecimal value, AngleUnit unit) {
        if (!this.withinLimit(value, limit)) {
            throw new CalcException(CalcError.DISPLAY_NUMBER_TOO_BIG);
        }

        value = this.convertAngle(value, unit, AngleUnit.RAD);
        // Starting from 1 with factorial 0!, each pass multiplies in (k − 1)·k for k = 2, 4, 6,
        // giving 2!, 4! and 6!.
        value = value.remainder(twoPi);
        BigDecimal factorial = BigDecimal.ONE;
        BigDecimal power = BigDecimal.ONE;
        BigDecimal result = BigDecimal.ONE;
        int factorialCounter = 0;
        boolean add = true;

        BigDecimal previousResult = null;
        while (previousResult == null || !this.samePrefix(result, previousResult)) {
            factorialCounter += 2;
            add = !add;
            factorial = factorial.multiply(BigDecimal.valueOf(factorialCounter - 1), this.workContext).multiply(BigDecimal.valueOf(factorialCounter), this.workContext);
            power = power.multiply(value, this.workContext).multiply(value, this.workContext);
            BigDecimal term = power.divide(factorial, this.workContext);
            previousResult = result;
            result = add ? result.add(term, this.workContext) : result.subtract(term, this.workContext);
        }

        // Same flush as in sin, so cos of 90 degrees yields exactly zero.
        float threshold = -0.85F * (float) this.digits;
        BigDecimal minimum = BigDecimal.ONE.scaleByPowerOfTen((int) threshold);
        if (result.abs().compareTo(minimum) == -1) {
            result = BigDecimal.ZERO;
        }

        return this.finish(result);
    }

    /**
     * cos is computed first, so a zero cosine raises PARAMETERS_OUT_OF_RANGE before sin is
     * evaluated; this includes a value flushed to zero, as at 90 degrees.
     */
    public BigDecimal tan(BigDecimal value, AngleUnit unit) {
        BigDecimal cosine = this.cos(value, unit);
        if (this.isZero(cosine)) {
            throw new CalcException(CalcError.PARAMETERS_OUT_OF_RANGE);
        }
        return this.finish(this.sin(value, unit).divide(cosine, this.workContext));
    }

    // arcsine Taylor series, in radians
    private BigDecimal asinSeries(BigDecimal value) {
        // coefficient accumulates (1·3·5…)/(2·4·6…). At index 3 it becomes 1/2 and the term is
        // x^3·(1/2)/3; at index 5 it becomes 3/8 and the term is x^5·(3/8)/5.
        BigDecimal coefficient = BigDecimal.ONE;
        int index = 1;
        BigDecimal powerValue = value;
        BigDecimal result = value;

        BigDecimal previousResult = null;
        while (previousResult == null || !this.samePrefix(result, previousResult)) {
            index += 2;
            coefficient = coefficient.multiply(BigDecimal.valueOf(index - 2), this.workContext).divide(BigDecimal.valueOf(index - 1), this.workContext);
            powerValue = powerValue.multiply(value, this.workContext).multiply(value, this.workContext);
            BigDecimal nextResult = result.add(powerValue.multiply(coefficient, this.workContext).divide(BigDecimal.valueOf(index), this.workContext));
            previousResult = result;
            result = nextResult;
        }

        return result;
    }

    /**
     * Uses asin(x) = π/2 − 2·asin(√((1 − x)/2)) on the absolute value and restores the sign
     * afterwards. For x in (0.5, 1] the inner argument stays below 0.5; x = 1 gives an inner value
     * of 0 and a result of π/2.
     */
    private BigDecimal asinLarge(BigDecimal value) {
        boolean negative = this.isNegative(value);
        BigDecimal inner = negative ? value.abs() : value;
        BigDecimal oneMinus = BigDecimal.ONE.subtract(inner).divide(two, this.workContext);
        oneMinus = this.root(oneMinus, two);
        oneMinus = this.asinSeries(oneMinus);
        BigDecimal result = halfPi.subtract(two.multiply(oneMinus, this.workContext));
        if (negative) {
            result = result.negate();
        }

        return result;
    }

    /**
     * Inputs outside [−1, 1] raise. The 0.5 cut-off is tested on a double approximation, and the
     * result is in radians.
     */
    private BigDecimal arcSinCore(BigDecimal value) {
        if (value.compareTo(BigDecimal.ONE.negate()) == -1 || value.compareTo(BigDecimal.ONE) == 1) {
            throw new CalcException(CalcError.PARAMETERS_OUT_OF_RANGE);
        }

        BigDecimal result = Math.abs(value.doubleValue()) <= 0.5D ? this.asinSeries(value) : this.asinLarge(value);
        return result;
    }

    public BigDecimal asin(BigDecimal value, AngleUnit unit) {
        BigDecimal result = this.arcSinCore(value);
        result = this.convertAngle(result, AngleUnit.RAD, unit);
        return result;
    }

    /**
     * acos x = π/2 − asin x, converted afterwards, so acos 0 is π/2 radians or 90 degrees.
     */
    public BigDecimal acos(BigDecimal value, AngleUnit unit) {
        BigDecimal result = this.arcSinCore(value);
        result = halfPi.subtract(result);
        result = this.convertAngle(result, AngleUnit.RAD, unit);
        return result;
    }

    /**
     * Works through asin(2x/(1 + x²)), which equals 2·atan x for |x| < 1. For |x| > 1 the result
     * is ±π/2 minus half of that arcsine. Example x = √3: 2√3/4 ≈ 0.866, asin gives π/3, half is
     * π/6, and π/2 − π/6 = π/3. |x| = 1 returns ±π/4 directly.
     */
    public BigDecimal atan(BigDecimal value, AngleUnit unit) {
        BigDecimal result = value;
        int valueComparison = value.abs().compareTo(BigDecimal.ONE);
        if (valueComparison < 0) {
            result = two.multiply(value, this.workContext);
            BigDecimal divisor = value.multiply(value, this.workContext).add(BigDecimal.ONE);
            result = result.divide(divisor, this.workContext);
            result = this.arcSinCore(result);
            result = result.divide(two, this.workContext);
        } else if (valueComparison == 0) {
            result = this.isNegative(value) ? quarterPi.negate() : quarterPi;
        } else {
            result = two.multiply(value, this.workContext);
            BigDecimal divisor = value.multiply(value, this.workContext).add(BigDecimal.ONE);
            result = result.divide(divisor, this.workContext);
            BigDecimal asinPart = this.arcSinCore(result);
            BigDecimal pivot = this.isNegative(value) ? halfPi.negate() : halfPi;
            result = pivot.subtract(asinPart.divide(two, this.workContext));
        }

        result = this.convertAngle(result, AngleUnit.RAD, unit);
        return result;
    }

    /**
     * (e^x − e^−x)/2 from two exp calls; the range check inside either call raises for large |x|.
     */
    public BigDecimal sinh(BigDecimal value) {
        BigDecimal result = this.exp(value);
        BigDecimal goesDown = this.exp(value.negate());
        result = result.subtract(goesDown);
        result = result.divide(two, this.workContext);
        return this.finish(result);
    }

    /**
     * (e^x + e^−x)/2, so cosh 0 = (1 + 1)/2 = 1.
     */
    public BigDecimal cosh(BigDecimal value) {
        BigDecimal result = this.exp(value);
        BigDecimal goesDown = this.exp(value.negate());
        result = result.add(goesDown);
        result = result.divide(two, this.workContext);
        return this.finish(result);
    }

    /**
     * (1 − e^−2x)/(1 + e^−2x) with a single exp call; tanh 0 gives 0/2 = 0.
     */
    public BigDecimal tanh(BigDecimal value) {
        BigDecimal result = two.multiply(value, this.workContext).negate();
        result = this.exp(result);
        BigDecimal numerator = BigDecimal.ONE.subtract(result);
        BigDecimal denominator = BigDecimal.ONE.add(result);
        result = numerator.divide(denominator, this.workContext);
        return this.finish(result);
    }

    /**
     * ln(x + √(x² + 1)); for x = 0 this is ln 1 = 0.
     */
    public BigDecimal asinh(BigDecimal value) {
        BigDecimal normalized = value;
        BigDecimal base = value.multiply(value, this.workContext).add(BigDecimal.ONE);
        normalized = this.root(base, two);
        normalized = normalized.add(value);
        normalized = this.naturalLog(normalized);
        return this.finish(normalized);
    }

    /**
     * Arguments below 1 are rejected; ln(x + √(x² − 1)) then gives acosh 1 = ln 1 = 0.
     */
    public BigDecimal acosh(BigDecimal value) {
        BigDecimal result = value;
        if (value.compareTo(BigDecimal.ONE) == -1) {
            throw new CalcException(CalcError.PARAMETERS_OUT_OF_RANGE);
        }
        result = value.multiply(value, this.workContext).subtract(BigDecimal.ONE);
        result = this.root(result, two);
        result = result.add(value);
        result = this.naturalLog(result);
        return this.finish(result);
    }

    /**
     * ln((1 + x)/(1 − x))/2 for |x| < 1. At ±1 the quotient would be undefined or zero, so both
     * endpoints are rejected.
     */
    public BigDecimal atanh(BigDecimal value) {
        if (value.abs().compareTo(BigDecimal.ONE) != -1) {
            throw new CalcException(CalcError.PARAMETERS_OUT_OF_RANGE);
        }
        BigDecimal result = value;
        result = BigDecimal.ONE.add(value, this.workContext);
        BigDecimal denominator = BigDecimal.ONE.subtract(value);
        result = result.divide(denominator, this.workContext);
        result = this.naturalLog(result);
        result = result.divide(two, this.workContext);
        return this.finish(result);
    }

    /**
     * Euclid's algorithm on the larger and smaller argument: gcd(12, 18) computes 18 mod 12 = 6,
     * then 12 mod 6 = 0, and returns 6. Non-integers raise PARAMETERS_NOT_INTEGER, and gcd(0, 0)
     * is 0.
     */
    public BigDecimal gcd(BigDecimal a, BigDecimal b) {
        if (!this.isInteger(a) || !this.isInteger(b)) {
            throw new CalcException(CalcError.PARAMETERS_NOT_INTEGER);
        }

        BigDecimal larger = a.max(b);

        BigDecimal smaller = a.min(b);
        while (!this.isZero(smaller)) {
            BigDecimal remainder = larger.remainder(smaller, this.workContext);
            larger = smaller;
            smaller = remainder;
        }

        return larger;
    }

    /**
     * a·b / gcd: lcm(4, 6) = 24 / 2 = 12. When both arguments are zero the gcd is zero, and the
     * result is 0 instead of a division.
     */
    public BigDecimal lcm(BigDecimal a, BigDecimal b) {
        BigDecimal common = this.gcd(a, b);
        return this.checkRange(this.isZero(common) ? BigDecimal.ZERO : a.multiply(b, this.workContext).divide(common, this.workContext));
    }

    /**
     * Inclusive product first · (first + 1) · … · last; when first exceeds last the range is empty
     * and 1 is returned. The assertions run only when assertions are enabled.
     */
    private BigDecimal productRange(BigDecimal first, BigDecimal last) {
        assert this.isInteger(first) : "Parametr first musí být celé číslo.";

        assert this.isInteger(last) : "Parametr last musí být celé číslo.";

        BigDecimal factor;
        BigDecimal result;
        for (result = BigDecimal.ONE; first.compareTo(last) != 1; result = result.multiply(factor, this.workContext)) {
            factor = first;
            first = first.add(BigDecimal.ONE);
        }

        return result;
    }

    /**
     * n!/(n − k)! as the product of n − k + 1 through n: P(5, 2) = 4 · 5 = 20. Negative arguments,
     * or k greater than n, raise PARAMETERS_OUT_OF_RANGE.
     */
    public BigDecimal permutations(BigDecimal n, BigDecimal k) {
        if (!this.isInteger(n) || !this.isInteger(k)) {
            throw new CalcException(CalcError.PARAMETERS_NOT_INTEGER);
        }

        if (n.signum() != -1 && k.signum() != -1 && n.compareTo(k) != -1) {
            BigDecimal result = this.productRange(n.subtract(k).add(BigDecimal.ONE), n);
            result = this.checkRange(result);
            return result;
        } else {
            throw new CalcException(CalcError.PARAMETERS_OUT_OF_RANGE);
        }
    }

    /**
     * min becomes the larger of b and a − b, so the product runs over the fewer factors min + 1
     * through a and is divided by (a − min)!. Example C(5, 2): 2 < 2.5 gives min = 3, the product
     * 4 · 5 = 20, and 20 divided by 2! = 10.
     */
    public BigDecimal combinations(BigDecimal a, BigDecimal b) {
        if (!this.isInteger(a) || !this.isInteger(b)) {
            throw new CalcException(CalcError.PARAMETERS_NOT_INTEGER);
        }

        if (a.signum() != -1 && b.signum() != -1 && a.compareTo(b) != -1) {
            BigDecimal min = b;
            if (b.compareTo(a.divide(two)) == -1) {
                min = a.subtract(b);
            }

            BigDecimal max = this.productRange(min.add(BigDecimal.ONE), a);
            BigDecimal result = max.divide(this.factorial(a.subtract(min)), this.workContext);
            result = this.checkRange(result);
            return result;
        } else {
            throw new CalcException(CalcError.PARAMETERS_OUT_OF_RANGE);
        }
    }

    /**
     * Adds amount/perStep, moving away from zero for negative steps. Steps 2, amount 30 and
     * perStep 60 give 2.5; steps −2 gives −2.5. The result is neither range-checked nor rounded.
     */
    public BigDecimal addScaled(BigDecimal steps, BigDecimal amount, BigDecimal perStep) {
        if (this.isZero(perStep)) {
            throw new CalcException(CalcError.DIVISION_BY_ZERO);
        }

        BigDecimal delta = amount.divide(perStep, this.workContext);
        return steps.signum() == -1 ? steps.subtract(delta) : steps.add(delta);
    }

    /**
     * Splits a value into the whole part, numerator and denominator of a reduced fraction. For a
     * mixed fraction the whole part is removed first, and startPos, its text length minus one, is
     * passed to detectPeriod. Otherwise the whole part is zero and startPos is 0.
     */
    public Range toFractionParts(BigDecimal value, boolean mixedFraction) {
        Range result = new Range();
        int zeroIndex = 0;
        BigDecimal valueCopy = value;

        if (value.signum() == -1) {
            zeroIndex = 1;
            valueCopy = value.abs();
        }

        int startPos;
        if (mixedFraction) {
            result.whole = new BigDecimal(valueCopy.toBigInteger());
            valueCopy = valueCopy.subtract(result.whole);
            startPos = result.whole.toString().length() - 1;
        } else {
            result.whole = BigDecimal.ZERO;
            startPos = 0;
        }

        NumberText parts = new NumberText();

        String valueString = valueCopy.toPlainString();
        parts.getMantissa().append(valueString);

        BigDecimal valueDecimal;
        BigDecimal prevValueDecimal;
        if (!NumberFormatter.getInstance().detectPeriod(parts, startPos)) {
            int scal = valueCopy.scale();
            // A terminating decimal gets a denominator of 10^(scale + 1), because TEN is scaled by
            // scal. 0.25 gives 250/1000, which the gcd reduces to 1/4. A scale of zero or below
            // gives a denominator of 10.
            result.denominator = scal > 0 ? BigDecimal.TEN.scaleByPowerOfTen(scal) : BigDecimal.TEN;
            result.numerator = valueCopy.multiply(result.denominator);
        } else {
            // If parts reports a start of 3 and an end of 1 for 0.1666666, the prefixes are 0.1
            // and 0.16. That gives preperiodDigits 1, prevStep 100 and step 1000, so 160 − 10 =
            // 150 over 900 reduces to 1/6.
            String prevValue = valueString.substring(0, parts.getStart());
            prevValueDecimal = new BigDecimal(prevValue);

            String valueText = valueString.substring(0, parts.getStart() + parts.getEnd());
            valueDecimal = new BigDecimal(valueText);
            // For a repeating decimal, 10^(pre+len)·x − 10^pre·x is an integer over 10^(pre+len) −
            // 10^pre, which the gcd then reduces.
            int preperiodDigits = parts.getStart() - (valueString.indexOf('.') + 1);
            BigDecimal prevStep = BigDecimal.TEN.scaleByPowerOfTen(preperiodDigits);
            BigDecimal step = BigDecimal.TEN.scaleByPowerOfTen(preperiodDigits + parts.getEnd());
            result.numerator = valueDecimal.multiply(step, this.workContext).subtract(prevValueDecimal.multiply(prevStep, this.workContext));
            result.denominator = step.subtract(prevStep);
        }

        BigDecimal commonDivisor = this.gcd(result.numerator, result.denominator);
        result.numerator = result.numerator.divide(commonDivisor, this.workContext);
        result.denominator = result.denominator.divide(commonDivisor, this.workContext);
        // The sign removed at the start returns on the whole part when that part is positive,
        // otherwise on the numerator, so −0.5 becomes 0 and −1/2.
        if (zeroIndex != 0) {
            if (result.whole.signum() == 1) {
                result.whole = result.whole.negate();
            } else {
                result.numerator = result.numerator.negate();
            }
        }

        return result;
    }

    /**
     * Two's-complement NOT as modulus − unsigned value − 1. With HEX digits 2, 5 maps to 256 − 5 −
     * 1 = 250, which wrapRange turns into −6.
     */
    public BigDecimal bitNot(BigDecimal value) {
        assert this.base != Radix.DEC : "Nelze volat u desítkové soustavy";

        assert this.isInteger(value) : "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";

        BigDecimal cast = this.wrapPositive(value);
        BigDecimal mirrored = this.upperBound.multiply(two);

        cast = mirrored.subtract(cast);
        cast = cast.subtract(BigDecimal.ONE);
        cast = this.wrapRange(cast);

        return cast;
    }

    // combines the operands in chunks of 2^63 values, stopping once no nonzero chunk remains in either
    public BigDecimal bitwise(Value bitOp, BigDecimal leftOperand, BigDecimal rightOperand) {
        assert this.base != Radix.DEC : "Nelze volat u desítkové soustavy";

        assert this.isInteger(leftOperand) : "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";

        assert this.isInteger(rightOperand) : "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";

        // Both operands are made unsigned first, so the long chunks carry no sign: with HEX digits
        // 2, −1 becomes 255, and AND with 12 gives 12.
        BigDecimal castLeft = this.wrapPositive(leftOperand);
        BigDecimal castRight = this.wrapPositive(rightOperand);

        // NAND, NOR and XNOR are computed as AND, OR and XOR, and bitNot inverts the result once
        // the loop ends.
        boolean hasIntInverse = false;
        if (bitOp == Value.NAND) {
            bitOp = Value.AND;
            hasIntInverse = true;
        } else if (bitOp == Value.NOR) {
            bitOp = Value.OR;
            hasIntInverse = true;
        } else if (bitOp == Value.XNOR) {
            bitOp = Value.XOR;
            hasIntInverse = true;
        }

        BigInteger gLeftInt = castLeft.toBigInteger();
        BigInteger gRightInt = castRight.toBigInteger();
        // The chunk base 2^63 keeps each remainder within 0 to 2^63 − 1, which fits a non-negative
        // long, so the long bit operators see every bit of the chunk.
        BigInteger gDigitBits = BigInteger.valueOf(Long.MAX_VALUE).add(BigInteger.ONE);
        BigInteger gResultInt = BigInteger.ZERO;
        BigInteger gBit = BigInteger.ONE;
        long gLeftDigit = 0L;
        long gRightDigit = 0L;

        do {
            gLeftDigit = gLeftInt.remainder(gDigitBits).longValue();
            gRightDigit = gRightInt.remainder(gDigitBits).longValue();
            // The loop stops once both remaining operands are zero, so an all-zero chunk below
            // nonzero higher chunks does not cut those higher chunks off from the result.
            if (gLeftInt.signum() == 0 && gRightInt.signum() == 0) {
                BigDecimal castResult = new BigDecimal(gResultInt);
                castResult = this.wrapRange(castResult);
                if (hasIntInverse) {
                    castResult = this.bitNot(castResult);
                }

                return castResult;
            }

            long gRemainder1 = 0L;
            switch (bitOp) {
                case AND:
                    gRemainder1 = gLeftDigit & gRightDigit;
                    break;
                case OR:
                    gRemainder1 = gLeftDigit | gRightDigit;
                    break;
                case XOR:
                    gRemainder1 = gLeftDigit ^ gRightDigit;
                    break;
                default:
                    assert false : "Nelze volat pro operaci: " + bitOp.toString();
            }

            // gBit, the running power 2^(63·i), places each chunk result at its position before
            // both operands drop their lowest chunk.
            gResultInt = gResultInt.add(BigInteger.valueOf(gRemainder1).multiply(gBit));
            gBit = gBit.multiply(gDigitBits);
            gLeftInt = gLeftInt.divide(gDigitBits);
            gRightInt = gRightInt.divide(gDigitBits);
        } while (true);
    }

    /**
     * Arithmetic right shift. The count is read unsigned and capped at maxShift, and the value is
     * divided by 2^count and floored, so −5 shifted by 1 gives −2.5 and then −3.
     */
    public BigDecimal shiftRight(BigDecimal value, BigDecimal count) {

        assert this.isInteger(value) : "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";

        assert this.isInteger(count) : "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";

        BigDecimal cCount = this.wrapPositive(count);

        BigDecimal maxShiftBig = BigDecimal.valueOf(this.maxShift);

        if (cCount.compareTo(maxShiftBig) == 1) {
            cCount = maxShiftBig;
        }

        cCount = this.wrapPositive(cCount);
        int iCount = cCount.intValue();

        BigDecimal powerOfTwo = two.pow(iCount);

        BigDecimal cResult = value.divide(powerOfTwo, this.workContext);
        cResult = this.floor(cResult);

        return cResult;

    }

    /**
     * Logical right shift: the value is made unsigned first, so with HEX digits 2, −5 becomes 251,
     * and shifting by 1 gives 125.
     */
    public BigDecimal shiftRightWrap(BigDecimal value, BigDecimal count) {

        assert this.isInteger(value) : "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";

        assert this.isInteger(count) : "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";

        BigDecimal cCount = this.wrapPositive(count);

        BigDecimal maxShiftBig = BigDecimal.valueOf(this.maxShift);

        if (cCount.compareTo(maxShiftBig) == 1) {
            cCount = maxShiftBig;
        }

        cCount = this.wrapPositive(cCount);
        int iCount = cCount.intValue();

        BigDecimal powerOfTwo = two.pow(iCount);

        BigDecimal cResult = this.wrapPositive(value);
        cResult = cResult.divide(powerOfTwo, this.workContext);
        cResult = this.floor(cResult);

        return cResult;

    }

    /**
     * Multiplies by 2^count, with count capped at maxShift, and reduces by the modulus; with HEX
     * digits 2, 3 shifted by 2 gives 12. BigDecimal.remainder keeps the product's sign.
     */
    public BigDecimal shiftLeft(BigDecimal value, BigDecimal count) {

        assert this.isInteger(value) : "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";

        assert this.isInteger(count) : "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";

        BigDecimal cCount = this.wrapPositive(count);

        BigDecimal maxShiftBig = BigDecimal.valueOf(this.maxShift);

        if (cCount.compareTo(maxShiftBig) == 1) {
            cCount = maxShiftBig;
        }

        cCount = this.wrapPositive(cCount);
        int iCount = cCount.intValue();

        BigDecimal powerOfTwo = two.pow(iCount);

        BigDecimal cResult = value.multiply(powerOfTwo);
        BigDecimal mirrored = this.upperBound.multiply(two);
        cResult = cResult.remainder(mirrored);

        return cResult;

    }

    /**
     * Rotates within maxShift bits, with the count taken modulo maxShift. Each step checks the top
     * bit (value ≥ upperBound), clears it, doubles the value and moves the bit into bit 0. With
     * HEX digits 2, 129 becomes 1, then 2, then 3.
     */
    public BigDecimal rotateLeft(BigDecimal value, BigDecimal count) {

        assert this.isInteger(value) : "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";

        assert this.isInteger(count) : "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";

        BigDecimal cCount = this.wrapPositive(count);

        BigDecimal maxShiftBig = BigDecimal.valueOf(this.maxShift);
        cCount = cCount.remainder(maxShiftBig);

        cCount = this.wrapPositive(cCount);
        int iCount = cCount.intValue();

        BigDecimal cResult = this.wrapPositive(value);
        BigDecimal mirrored = this.upperBound;

        for (int i = 0; i < iCount; ++i) {
            boolean hasTransfer = cResult.compareTo(mirrored) >= 0;
            cResult = cResult.remainder(mirrored);
            cResult = cResult.multiply(two);

            if (hasTransfer) {
                cResult = cResult.add(BigDecimal.ONE);
            }
        }

        cResult = this.wrapRange(cResult);

        return cResult;

    }

    /**
     * Each step takes bit 0 as the remainder by two, halves with flooring, and puts a set bit back
     * on top by adding upperBound. With HEX digits 2, 3 becomes 1 + 128 = 129, which wrapRange
     * returns as −127.
     */
    public BigDecimal rotateRight(BigDecimal value, BigDecimal count) {

        assert this.isInteger(value) : "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";

        assert this.isInteger(count) : "V nedesítkových soustavách by nemělo vzniknout desetinné číslo.";

        BigDecimal cCount = this.wrapPositive(count);

        BigDecimal maxShiftBig = BigDecimal.valueOf(this.maxShift);
        cCount = cCount.remainder(maxShiftBig);

        cCount = this.wrapPositive(cCount);
        int iCount = cCount.intValue();

        BigDecimal cResult = this.wrapPositive(value);
        BigDecimal mirrored = this.upperBound;
        BigDecimal gTest;

        for (int i = 0; i < iCount; ++i) {
            gTest = cResult.remainder(two);
            cResult = cResult.divide(two);
            cResult = this.floor(cResult);

            if (gTest.compareTo(BigDecimal.ONE) == 0) {
                cResult = cResult.add(mirrored);
            }
        }

        cResult = this.wrapRange(cResult);

        return cResult;

    }
}
