package android.core;

import android.app.Activity;
import android.content.pm.PackageManager;

import lornerix.AppHolder;
import lornerix.AppState;
import lornerix.LicenseType;

/**
 * Tells the BASIC calculator that it runs on Android, on which device, in which version and under which licence.
 */
public final class Initializer {
    private Initializer() {
    }

    public static void run() {
        AppState.setAndroidMode(true);
        AppState.setDeviceType(AppHolder.getDeviceType());
        Activity activity = AppHolder.getActivity();
        try {
            AppState.setVariant(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The running app's own package is always found.
        }
        AppStatus status = AppStatusProvider.get();
        if (status.isPurchased()) {
            AppState.setLicenseType(LicenseType.PRO);
        } else if (status.isTrial()) {
            AppState.setLicenseType(LicenseType.DEMO);
        } else {
            AppState.setLicenseType(LicenseType.FREE);
        }
    }
}
