/*
 * Mutable holder for a text style: an Operator mode, a primary and a fallback Node font, and an
 * integer size. Each field has a plain getter and setter with no validation.
 */
package android.core;

public final class TextStyle {

    /**
     * The fields are public and start as null or 0, so callers may read or write them directly
     * without going through the accessors.
     */
    public Operator mode;
    public Node font;
    public int size;
    public Node fallbackFont;

    public final Operator getMode() {
        return this.mode;
    }

    public final void setMode(Operator themeRole) {
        this.mode = themeRole;
    }

    public final Node getFont() {
        return this.font;
    }

    public final void setFont(Node jetBrainsMonoRegularTerm) {
        this.font = jetBrainsMonoRegularTerm;
    }

    public final int getSize() {
        return this.size;
    }

    public final void setSize(int i) {
        this.size = i;
    }

    public final Node getFallbackFont() {
        return this.fallbackFont;
    }

    public final void setFallbackFont(Node jetBrainsMonoRegularTerm) {
        this.fallbackFont = jetBrainsMonoRegularTerm;
    }

}
