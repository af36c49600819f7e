/*
 * Immutable pair of a radius and an angle as doubles, with value-based equality, hashing and text
 * form.
 */
package android.core;

public final class PolarCoordinate {
    public final double radius;
    public final double angle;

    public PolarCoordinate(double radius, double angle) {
        this.radius = radius;
        this.angle = angle;
    }

    public final double getAngle() {
        return this.angle;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PolarCoordinate)) {
            return false;
        } else {
            PolarCoordinate coordinate = (PolarCoordinate)other;
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching
            // the bit-based hash used by hashCode.
            if (Double.compare(this.radius, coordinate.radius) != 0) {
                return false;
            } else {
                return Double.compare(this.angle, coordinate.angle) == 0;
            }
        }
    }

    @Override
    public int hashCode() {
        int radiusHash = DoubleHashHelper.hash(this.radius);
        // Folds the two field hashes with multiplier 31, so swapping radius and angle normally
        // gives a different hash.
        return radiusHash * 31 + DoubleHashHelper.hash(this.angle);
    }

    @Override
    public String toString() {
        return "PolarDouble(radius=" + this.radius + ", angle=" + this.angle + ")";
    }
}
