package android.core;

import android.view.View;

import cz.syredex.SendCrashReportActivity;

/**
 * No on the crash report screen: closes it without sending.
 */
public final class NoClickListener implements View.OnClickListener {
    private final SendCrashReportActivity activity;

    public NoClickListener(SendCrashReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
