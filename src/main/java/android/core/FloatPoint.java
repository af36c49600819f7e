/*
 * Mutable holder of three float coordinates; the fields are public, so the getters and setters are
 * plain pass-throughs without checks.
 */
package android.core;

public final class FloatPoint {
    public float x;
    public float y;
    public float z;

    public final void setY(float f) {
        this.y = f;
    }

    public final float getY() {
        return this.y;
    }

    public final void setX(float f) {
        this.x = f;
    }

    public final float getX() {
        return this.x;
    }

    public final float getZ() {
        return this.z;
    }

    public final void setZ(float f) {
        this.z = f;
    }
}
