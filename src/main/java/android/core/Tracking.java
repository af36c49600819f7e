package android.core;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The analytics collector the app's events go to.
 */
public final class Tracking {
    private static FirebaseAnalytics analytics;

    private Tracking() {
    }

    public static void init(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static FirebaseAnalytics getAnalytics() {
        return analytics;
    }
}
