/*
 * Holds an exact ratio of two BigDecimals, always with a positive denominator and never a zero
 * one. Ordering cross-multiplies the parts, while equals and hashCode use the stored parts as they
 * are. toDecimal and toString turn the ratio into a rounded BigDecimal. multiply and scaleBy build
 * new values through the shared NumberFactory in the companion, which also holds the ZERO, ONE,
 * TWO and TEN constants.
 */
package android.core

import java.io.Serializable
import java.math.BigDecimal
import java.math.BigInteger
import java.math.MathContext

class Fraction(numerator: BigDecimal, denominator: BigDecimal) : Comparable<Any>,
    Serializable {

    val numerator: BigDecimal
    val denominator: BigDecimal

    public constructor(i: Int):this(BigDecimal.valueOf(i.toLong()), BigDecimal.ONE)

    init {
        var n = numerator

        var d = denominator
        // A zero denominator is rejected before any field is set, so no Fraction with one can be
        // built.
        if (d.signum() == 0) {
            throw ArithmeticException(StringPair.unscramble(""))
        }
        // Keep the sign on the numerator so the denominator is always positive.
        if (d.signum() < 0) {
            // Example: (3, -4) is stored as (-3, 4); compareFractions depends on this, since
            // cross-multiplying keeps the order only when both denominators are positive.
            n = n.negate()
            d = d.negate()
        }

        this.numerator=n
        this.denominator=d
    }

    public fun multiply(factor: BigDecimal):Fraction{
        val scaled=numerator.multiply(factor)
        return NumberFactory.createRationalOf(factory,scaled,denominator)
    }
    public fun scaleBy(i: Int):Fraction {
        val integer = BigInteger.valueOf(i.toLong())
        return scaleBy(integer)
    }
    public fun scaleBy(integer: BigInteger):Fraction{
        // Scaling by one returns this same object instead of building a new one.
        if (integer== BigInteger.ONE){
            return this
        }
        return multiply(BigDecimal(integer))
    }
    public fun toDecimal():BigDecimal{
        // Precision is at least the 34 digits of DECIMAL128, raised to digitCount when that is
        // larger; MathContext(int) rounds half up.
        val max = Math.max(digitCount(),MathContext.DECIMAL128.precision)
        return divide(MathContext(max))
    }
    public fun isWhole(): Boolean {
        // compareTo ignores scale, so a denominator of 1.00 also counts as whole.
        return denominator.compareTo(BigDecimal.ONE) == 0
    }
    public fun digitCount():Int{
        val numberFactory=factory
        val count= NumberFactory.digitCountOf(numberFactory,this.numerator.toBigInteger())
        return count+ NumberFactory.digitCountOf(numberFactory,this.denominator.toBigInteger())
    }

    public fun isZero():Boolean {
        return numerator.signum()==0
    }
    public override fun hashCode():Int {
        // Every zero hashes to 0, whatever its denominator.
        if(isZero()){
            return 0
        }
        return this.numerator.hashCode()+this.denominator.hashCode()
    }
    public fun divide(context: MathContext):BigDecimal {
       return numerator.divide(this.denominator,context)
    }
    public override fun toString():String {
        if(isZero()){
            return ""
        }
        if(isWhole()){
            return numerator.toString()
        }
        return toDecimal().toString()
    }

    public override fun compareTo(other:Any):Int{
        // A non-Fraction argument fails the cast with ClassCastException.
        return compareFractions(other as Fraction)
    }
    public fun compareFractions(other:Fraction):Int {
        if (this===other){
            return 0
        }
        // Example: 1/2 against 2/3 compares 1*3 = 3 with 2*2 = 4 and gives a negative result.
        return this.numerator.multiply(other.denominator).compareTo(this.denominator.multiply(other.numerator))
    }
    public override fun equals(other:Any?):Boolean {
        if(other===this){
            return true
        }
       if(other !is Fraction){
           return false
       }
        if(this.numerator!=other.numerator){
            return false
        }
        return this.denominator==other.denominator
    }

    public companion object{
        @JvmField
        val factory = NumberFactory(null)
        @JvmField
        val ZERO = Fraction(0)
        @JvmField
        val ONE = Fraction(1)
        @JvmField
        val TWO = Fraction(2)
        @JvmField
        val TEN = Fraction(10)

        @JvmStatic
        public fun zero(): Fraction {
            return ZERO
        }
        @JvmStatic
        public fun one(): Fraction {
            return ONE
        }
    }
}
