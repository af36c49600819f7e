package android.core;

/**
 * One token that Formatter2's lexer read: its kind, its text and the index where it ends.
 */
public final class TokenResult {
    public final Formatter2 owner;
    private TokenKind kind;
    private String text;
    private int end;
    /** Whether blanks stood before the token (Formatter2 reads "a / b" and "a/b" differently). */
    private boolean spaced;

    public TokenResult(Formatter2 owner) {
        this.owner = owner;
    }

    public TokenKind getKind() {
        return kind;
    }

    public void setKind(TokenKind kind) {
        this.kind = kind;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public boolean isSpaced() {
        return spaced;
    }

    public void setSpaced(boolean spaced) {
        this.spaced = spaced;
    }

    @Override
    public String toString() {
        return kind + ":" + text + "@" + end;
    }
}
