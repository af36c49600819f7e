package android.core;

import android.view.View;

import cz.syredex.SendCrashReportActivity;

/**
 * Yes on the crash report screen: sends the report.
 */
public final class YesClickListener implements View.OnClickListener {
    private final SendCrashReportActivity activity;

    public YesClickListener(SendCrashReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sendReportAndExit();
    }
}
