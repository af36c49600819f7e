// Stand-in for Google Mobile Ads (not served): initialising starts nothing; afterwards the SDK reports a status.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;

public final class MobileAds {
    private static InitializationStatus status;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        status = new InitializationStatus() {
        };
    }

    /** Null until the SDK is initialised. */
    public static InitializationStatus getInitializationStatus() {
        return status;
    }
}
