/*
 * Mutable placement record for one LineBlock owner, holding a grid row and column plus x and y
 * offsets. The constructor starts every field as unset; callers then fill them through the
 * setters.
 */
package android.core;

public final class CellLayout {
    public int row;

    public final LineBlock owner;
    public int column;
    public float offsetX;
    public float offsetY;

    public CellLayout(LineBlock owner) {
        this.owner = owner;
        // Row and column start at -1 and the offsets at NaN to mean not yet placed; NaN never
        // equals itself, so test the offsets with Float.isNaN rather than ==.
        this.column = -1;
        this.row = -1;
        this.offsetX = Float.NaN;
        this.offsetY = Float.NaN;
    }

    public final int getRow() {
        return row;
    }

    public final void setRow(int value) {
        row = value;
    }

    public final void setColumn(int value) {
        column = value;
    }

    public final int getColumn() {
        return column;
    }

    public final float getOffsetX() {
        return offsetX;
    }

    public final void setOffsetX(float value) {
        offsetX = value;
    }

    public final void setOffsetY(float value) {
        offsetY = value;
    }

    public final float getOffsetY() {
        return offsetY;
    }
}
