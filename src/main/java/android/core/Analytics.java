package android.core;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import cz.syredex.utils.CalculatorMode;

import lornerix.AngleUnit;

/**
 * The app's events and settings as sent to analytics.
 */
public final class Analytics {
    private Analytics() {
    }

    /**
     * Records how the install is activated and returns the consent state that governs the ads.
     */
    public static Object init(Activity activity, ActivationState state) {
        if (Tracking.getAnalytics() != null) {
            Tracking.getAnalytics().setUserProperty(StringCipher.decode(""), state.name());
        }
        ConsentInformation consent = UserMessagingPlatform.getConsentInformation(activity);
        return consent;
    }

    public static void logSettings(CalculatorMode mode, FormatSettings format, String profileId, int precision,
            char decimalSeparator, boolean digitGrouping, AngleUnit angleUnit, String keyboardLayout,
            boolean hapticFeedback) {
        if (Tracking.getAnalytics() == null) return;
        Bundle params = new Bundle();
        params.putString(StringCipher.decode(""), mode.name());
        params.putString(StringCodec.decode((Object) ""), format.getDisplayMode().name());
        params.putString(StringCipher.decode(""), profileId);
        params.putInt(StringCodec.decode((Object) ""), precision);
        params.putString(StringCipher.decode(""), String.valueOf(decimalSeparator));
        params.putBoolean(StringCodec.decode((Object) ""), digitGrouping);
        params.putString(StringCipher.decode(""), angleUnit.name());
        params.putString(StringCodec.decode((Object) ""), keyboardLayout);
        params.putBoolean(StringCipher.decode(""), hapticFeedback);
        Tracking.getAnalytics().logEvent(StringCodec.decode((Object) ""), params);
    }

    public static void logEvent(String name, boolean value) {
        if (Tracking.getAnalytics() == null) return;
        Bundle params = new Bundle();
        params.putBoolean(StringCipher.decode(""), value);
        Tracking.getAnalytics().logEvent(name, params);
    }
}
