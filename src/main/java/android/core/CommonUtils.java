package android.core;

import java.text.MessageFormat;

/**
 * Small helpers shared by the activities.
 */
public final class CommonUtils {
    private static final long MILLIS_PER_DAY = 86400000L;

    private CommonUtils() {
    }

    public static long toDays(long milliseconds) {
        return milliseconds / MILLIS_PER_DAY;
    }

    /**
     * Fills the {0}, {1}... places of text with args; text without args is returned as it is.
     */
    public static String formatText(String text, Object[] args) {
        if (args == null || args.length == 0) return text;
        return MessageFormat.format(text, args);
    }
}
