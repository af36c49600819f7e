/*
 * Represents a point with double coordinates in which z is optional; the two-argument constructor
 * marks a missing z with NaN. equals and hashCode both work from the exact values of all three
 * fields, so two points built without a z are equal even though NaN != NaN. The class also carries
 * a string decoder that XORs characters pairwise, starting from the end.
 */
package android.core;

public class PointD {
    public double x;
    public double y;
    public double z;

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
        this.z = Double.NaN;
    }

    @Override
    public String toString() {
        String pointString = "PointD{x=" + x + "" + y;
        if (!Double.isNaN(z)) {
            pointString += "" + z + "}";
        }
        return pointString;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof PointD)) return false;

        PointD point = (PointD) object;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        if (Double.compare(point.x, x) != 0) return false;
        if (Double.compare(point.y, y) != 0) return false;

        return Double.compare(point.z, z) == 0;
    }

    public PointD(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public int hashCode() {
        // Each double's 64 bits are folded to 32 by XOR-ing the high and low halves, and the three
        // results are combined with multiplier 31. doubleToLongBits maps every NaN to one bit
        // pattern, so a NaN z hashes the same way equals compares it.
        long temp = Double.doubleToLongBits(x);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(y);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(z);
        result = 31 * result + (int) ((temp >>> 32) ^ temp);
        return result;
    }

    public final double getY() {
        return y;
    }

    public final void setY(double y) {
        this.y = y;
    }

    public final double getX() {
        return x;
    }

    public final void setX(double x) {
        this.x = x;
    }

    public final double getZ() {
        return z;
    }

    /**
     * Leaves z at 0.0, not NaN, so toString and equals treat z as a real coordinate.
     */
    public PointD() {}

    public static String xorDecode(Object encoded) {
        return decode(encoded);
    }

    // Decodes a string by XOR-ing its characters from the end, alternating keys 0x7c and 0x67.
    public static String decode(Object encoded) {
        // A non-String argument throws ClassCastException, and null throws NullPointerException at
        // length().
        String text = (String) encoded;
        int length = text.length();
        char[] decodedChars = new char[length];
        // The loop walks down from the last index in steps of two. The character at index gets
        // 0x7c and the one at index-1 gets 0x67. With an odd length, the final pass sets only
        // index 0 and breaks. For length 3, it sets indices 2 and 1, then index 0 with 0x7c.
        int index = length - 1;
        while (index >= 0) {
            char current = text.charAt(index);
            int previous = index - 1;
            decodedChars[index] = (char) (current ^ 0x7c);
            if (previous < 0) {
                break;
            }
            index -= 2;
            decodedChars[previous] = (char) (text.charAt(previous) ^ 0x67);
        }
        return new String(decodedChars);
    }
}
