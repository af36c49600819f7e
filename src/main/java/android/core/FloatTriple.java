/*
 * Mutable holder of x, y and z floats. The public fields and the accessors touch the same values,
 * and all three start at 0.0f.
 */
package android.core;

public final class FloatTriple {
    public float x;
    public float y;
    public float z;

    public final float getX() {
        return this.x;
    }

    public final void setX(float x) {
        this.x = x;
    }

    public final void setZ(float z) {
        this.z = z;
    }

    public final float getZ() {
        return this.z;
    }

    public final float getY() {
        return this.y;
    }

    public final void setY(float y) {
        this.y = y;
    }


}
