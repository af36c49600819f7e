package android.core;

import java.text.MessageFormat;

/**
 * Fills the {0}, {1}... places of a text.
 */
public final class Texts {
    private Texts() {
    }

    public static String format(String text, Object[] args) {
        if (args == null || args.length == 0) return text;
        return MessageFormat.format(text, args);
    }
}
