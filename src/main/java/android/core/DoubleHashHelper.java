package android.core;

/**
 * Hash code of a double, folding the high and low halves of its bits.
 */
public abstract class DoubleHashHelper {
    public static int hash(double value) {
        long bits = Double.doubleToLongBits(value);
        return (int)(bits ^ bits >>> 32);
    }
}
