/*
 * Holds a code, label, text and count set by the constructor. The count has no getter, and every
 * field stays public and mutable.
 */
package android.core;

public final class LabelInfo {
    public int code;
    public String label;
    public String text;
    public int count;

    public final int getCode() {
        return this.code;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getText() {
        return this.text;
    }

    public LabelInfo(int code, String label, String text, int count) {
        this.code = code;
        this.label = label;
        this.text = text;
        this.count = count;
    }


}
