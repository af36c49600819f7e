package android.core;

import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns an error into the text of a crash report.
 */
public final class Errors {
    private Errors() {
    }

    public static String toReport(Throwable e) {
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        writer.println(Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (" + Build.VERSION.SDK_INT + ")");
        AppStatus status = AppStatusProvider.get();
        writer.println(status.getVersionCode() + " " + status.getActivationState());
        e.printStackTrace(writer);
        writer.flush();
        return out.toString();
    }
}
