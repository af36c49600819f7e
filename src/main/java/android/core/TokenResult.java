package android.core;

/**
 * One token that Formatter2's lexer read: its kind, its text and the index where it ends.
 */
public final class TokenResult {
    public final Formatter2 owner;
    private TokenKind kind;
    private String text;
    private int end;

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

    @Override
    public String toString() {
        return kind + ":" + text + "@" + end;
    }
}
