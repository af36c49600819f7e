/*
 * Mutable record of one token found by an ExpressionParser, holding the token's kind, its text and
 * the index where it ends. The owner is fixed at construction. Kind, text and end index can all be
 * rewritten later through the setters.
 */
package android.core;

public final class TokenSpan {

    public final ExpressionParser owner;
    public TokenKind kind;
    public String text;
    public int endIndex;

    public TokenSpan(ExpressionParser owner, TokenKind kind, String text, int endIndex) {
        this.owner = owner;
        this.kind = kind;
        this.text = text;
        this.endIndex = endIndex;
    }

    public final int getEndIndex() {
        return this.endIndex;
    }

    public final void setEndIndex(int value) {
        this.endIndex = value;
    }

    @Override
    public String toString() {
        TokenKind currentKind = this.kind;
        String currentText = this.text;
        int currentEnd = this.endIndex;
        // Produces the form "<kind>: <text>, endIndex = <end>", with null kind or text printed as
        // "null".
        return currentKind + ": " + currentText + ", endIndex = " + currentEnd;
    }

    public final TokenKind getKind() {
        return this.kind;
    }

    public final void setKind(TokenKind value) {
        this.kind = value;
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String value) {
        this.text = value;
    }
}
