package android.core;

/**
 * Describes one cell placed at a column and row, with a span, a weight and a CellType payload; the
 * three-argument constructor fills in span 1 and weight 1.0.
 */
public final class LayoutItem {
    public int span;
    public int x;
    public int y;
    public CellType payload;
    public float weight;

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final int getSpan() {
        return this.span;
    }

    public final float getWeight() {
        return this.weight;
    }

    public final CellType getPayload() {
        return this.payload;
    }

    /**
     * Stores every argument unchecked, so a zero or negative span and a null payload are kept as
     * given.
     */
    public LayoutItem(int x, int y, int span, float weight, CellType cellType) {
        this.x = x;
        this.y = y;
        this.span = span;
        this.weight = weight;
        this.payload = cellType;
    }

    public LayoutItem(int column, int row, CellType cellType) {
        this(column, row, 1, 1.0F, cellType);
    }
}
