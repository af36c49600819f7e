package android.core;

import lornerix.AppState;
import lornerix.LicenseType;

/**
 * Tells the BASIC calculator that it runs on Android and under which licence.
 */
public final class Initializer {
    private Initializer() {
    }

    public static void run() {
        AppState.setAndroidMode(true);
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
