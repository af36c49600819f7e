package android.core;

import cz.syredex.CalculatorActivity;

/**
 * Sends an uncaught error to the crash report screen.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final CalculatorActivity activity;

    public CrashHandler(CalculatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        CalculatorActivity.reportCrash(activity, e);
    }
}
