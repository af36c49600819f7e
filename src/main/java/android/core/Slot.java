/*
 * One keyed entry of a SegmentedTextView: the key, order and kind are fixed, and the
 * RichTextLayout value can be replaced through setValue.
 */
package android.core;

public final class Slot {
    public final SegmentedTextView owner;

    public final String key;
    public final int order;
    public RichTextLayout value;
    public final int kind;

    public final String getKey() {
        return this.key;
    }

    public final int getOrder() {
        return this.order;
    }

    public final RichTextLayout getValue() {
        return this.value;
    }

    public final void setValue(RichTextLayout text) {
        this.value = text;
    }

    public final int getKind() {
        return this.kind;
    }

    /**
     * Check the argument order: i is stored as kind and i2 as order, the reverse of the order the
     * fields are declared in, so callers must pass kind before order.
     */
    public Slot(SegmentedTextView segmentedTextView, String str, RichTextLayout text, int i, int i2) {
        this.owner = segmentedTextView;
        this.key = str;
        this.value = text;
        this.kind = i;
        this.order = i2;
    }

}
