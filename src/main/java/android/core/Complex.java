/*
 * Immutable pair of doubles forming a complex number, with shared constants built once during
 * class initialization and returned by static accessors. Equality uses Double.compare on both
 * parts, so NaN equals NaN and 0.0 differs from -0.0; hashCode mixes the same two doubles to stay
 * consistent with it.
 */
package android.core;

public final class Complex {
    public static final Complex EULER;
    public static final Complex NAN = new Complex((double)Double.NaN, (double)0.0d);
    public static final Complex NEGATIVE_INFINITY;
    public static final Complex ONE;
    public static final Complex PI;
    public static final Complex POSITIVE_INFINITY;
    public static final Complex TEN;
    public static final Complex THREE;
    public static final Complex TWO;
    public static final Complex ZERO;
    public final double imaginary;
    public static final ModeProvider companion = new ModeProvider();
    public static final Complex MINUS_ONE = new Complex(-1.0d, 0.0d);
    public final double real;

    static {
        Complex complex = new Complex(Double.POSITIVE_INFINITY, 0.0d);
        POSITIVE_INFINITY = complex;
        NEGATIVE_INFINITY = new Complex(Double.NEGATIVE_INFINITY, 0.0d);
        Complex complex2 = new Complex(0.0d, 0.0d);
        ZERO = complex2;
        Complex complex3 = new Complex(1.0d, 0.0d);
        ONE = complex3;
        TWO = new Complex(2.0d, 0.0d);
        THREE = new Complex(3.0d, 0.0d);
        TEN = new Complex(10.0d, 0.0d);
        PI = new Complex(3.141592653589793d, 0.0d);
        EULER = new Complex(2.718281828459045d, 0.0d);
    }

    public Complex(double d, double d2) {
        this.real = d;
        this.imaginary = d2;
    }

    public final double getImaginary() {
        return this.imaginary;
    }

    public final double getReal() {
        return this.real;
    }

    public final boolean isNaN() {
        // Only the real part is tested, so a value with real 1 and imaginary NaN reports false.
        return Double.isNaN(this.real);
    }

    public final boolean isInfinite() {
        return Double.isInfinite(this.real);
    }

    /**
     * This uses plain ==, where 0.0 == -0.0 is true, so a negative-zero part counts as zero here
     * even though equals tells it apart from ZERO.
     */
    public final boolean isZero() {
        return this.real == 0.0d && this.imaginary == 0.0d;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Complex)) {
            return false;
        }
        Complex complex = (Complex) obj;
        // Double.compare treats NaN as equal to itself, so NAN.equals(NAN) holds although NaN ==
        // NaN is false.
        return Double.compare(this.real, complex.real) == 0 && Double.compare(this.imaginary, complex.imaginary) == 0;
    }

    @Override
    public int hashCode() {
        // For ONE, Double.hashCode(1.0) is 1072693248. Times 31 this overflows to -1106247680, and
        // adding Double.hashCode(0.0), which is 0, leaves -1106247680.
        return (Double.hashCode(this.real) * 31) + Double.hashCode(this.imaginary);
    }

    @Override
    public String toString() {
        return "ComplexDouble(real=" + this.real + ", imaginary=" + this.imaginary + ")";
    }

    public static final Complex euler() {
        return EULER;
    }

    public static final Complex nan() {
        return NAN;
    }

    public static final Complex one() {
        return ONE;
    }

    public static final Complex three() {
        return THREE;
    }

    public static final Complex two() {
        return TWO;
    }

    public static final Complex minusOne() {
        return MINUS_ONE;
    }

    public static final Complex ten() {
        return TEN;
    }

    public static final Complex zero() {
        return ZERO;
    }
}
