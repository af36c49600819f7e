package android.core;

import android.app.Activity;
import android.content.DialogInterface;

import cz.syredex.view.settings.SettingsActivity;

/**
 * Confirms the settings reset: resets all settings and rebuilds the settings screen to show them.
 */
public final class ResetListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public ResetListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingsActivity.resetAll();
        if (!activity.isFinishing()) {
            activity.recreate();
        }
    }
}
