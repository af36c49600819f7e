package android.core;

import android.app.Activity;

/**
 * The licence gate of a bought install: an install recorded as bought must hold a valid licence.
 * The store's licence service is not in this build, so no licence is ever confirmed.
 */
public final class AppInfo {
    private final boolean paid;
    private boolean valid;
    private boolean started;

    private AppInfo(boolean paid) {
        this.paid = paid;
    }

    public static AppInfo create(Activity activity) {
        AppSettings settings = new AppSettings(activity);
        settings.load();
        return new AppInfo(settings.wasPurchased());
    }

    public boolean requiresCheck() {
        return paid;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Starts the licence check of a bought install; without a licence service it is refused.
     */
    public void start() {
        started = true;
        if (paid) {
            valid = false;
        }
    }

    public void stop() {
        started = false;
    }
}
