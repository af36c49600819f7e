package android.core;

import android.util.Log;

/**
 * Lines logged during the session, written to the system log when a crash is reported.
 */
public final class CrashLog {
    private static final int MAX_LINES = 100;
    private static final StringBuilder lines = new StringBuilder();
    private static int count;

    private CrashLog() {
    }

    public static synchronized void log(String line) {
        if (count == MAX_LINES) {
            lines.delete(0, lines.indexOf("\n") + 1);
            count--;
        }
        lines.append(line).append('\n');
        count++;
    }

    public static synchronized void flush() {
        if (count > 0) Log.e(StringCipher.decode(""), lines.toString());
        lines.setLength(0);
        count = 0;
    }
}
