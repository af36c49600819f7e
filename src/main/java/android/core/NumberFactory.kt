package android.core

import java.math.BigDecimal
import java.math.BigInteger

class NumberFactory {

    constructor()

    /** A factory for its owner (Fraction passes null). */
    constructor(owner: Any?) : this()

    fun zero(): Fraction = Fraction.zero()
    fun one(): Fraction {
        return Fraction.one()
    }
    fun digitCount(integer: BigInteger): Int {
        // Estimate the decimal digit count from the bit length
        val estimate = (Math.log(2.0) / Math.log(10.0) * integer.bitLength() + 1).toInt()
        // The estimate can be one too high
        if (BigInteger.TEN.pow(estimate - 1).compareTo(integer) > 0) {
            return estimate - 1
        }
        return estimate
    }
    fun createRational(numerator: BigDecimal, denominator: BigDecimal): Fraction {
        if (numerator.signum() == 0 && denominator.signum() != 0) {
            return zero()
        }
        if (numerator.compareTo(BigDecimal.ONE) == 0 && denominator.compareTo(BigDecimal.ONE) == 0) {
            return one()
        }
        return Fraction(numerator, denominator)
    }

    // The static forms Fraction calls, each taking the factory first.
    companion object {
        @JvmStatic
        fun createRationalOf(factory: NumberFactory, numerator: BigDecimal, denominator: BigDecimal): Fraction =
            factory.createRational(numerator, denominator)

        @JvmStatic
        fun digitCountOf(factory: NumberFactory, integer: BigInteger): Int = factory.digitCount(integer)
    }
}
