/*
 * Holds mutable layout measurements for one element: a size that starts as NaN, integer flags, top
 * and bottom padding, an extra width and an offset. Plain getters and setters sit beside three
 * derived values, and a static helper turns an encoded string back into text.
 */
package android.core;

public final class LayoutBounds {
    /**
     * Stays NaN until setSize is called, so getEndSize also returns NaN before then.
     */
    public float size = Float.NaN;
    public int flags = 0;
    public float padTop = 0.0F;
    public float padBottom = 0.0F;
    public float extraWidth = 0.0F;
    public float offset = 0.0F;

    public final float getSize() {
        return size;
    }

    public final void setSize(float value) {
        size = value;
    }

    public final void setOffset(float value) {
        offset = value;
    }

    /**
     * Adds top padding to the size: size 10 with padTop 2 gives 12.
     */
    public final float getEndSize() {
        return size + padTop;
    }

    public final float getPadBottom() {
        return padBottom;
    }

    public final float getPadTop() {
        return padTop;
    }

    public final float getExtraWidth() {
        return extraWidth;
    }

    public final void setPadBottom(float value) {
        padBottom = value;
    }

    public final float getTotal() {
        return offset + extraWidth;
    }

    /**
     * Subtracts bottom padding from the offset: offset 8 with padBottom 3 gives 5, and a negative
     * result is returned as is.
     */
    public final float getFreeSpace() {
        return offset - padBottom;
    }

    public final void setExtraWidth(float value) {
        extraWidth = value;
    }

    public final int getFlags() {
        return flags;
    }

    public final void setPadTop(float value) {
        padTop = value;
    }

    public final float getOffset() {
        return offset;
    }

    public final void setFlags(int value) {
        flags = value;
    }

    // Decodes a string whose characters are XOR-ed alternately with 0x1d and 0x66, counted from the end.
    public static String xorDecode(Object encoded) {
        // The cast throws ClassCastException for a non-String argument; an empty string skips the
        // loop and returns an empty string.
        String text = (String) encoded;
        int length = text.length();
        char[] chars = new char[length];
        int index = length - 1;
        // Each pass handles two characters from the end: for length 3, indexes 2 and 0 take the
        // first key and index 1 the second, and the break stops before index -1 is read.
        while (index >= 0) {
            char current = text.charAt(index);
            int previous = index - 1;
            chars[index] = (char) (current ^ 0x1d);
            if (previous < 0) {
                break;
            }
            index -= 2;
            chars[previous] = (char) (text.charAt(previous) ^ 0x66);
        }
        return new String(chars);
    }
}
