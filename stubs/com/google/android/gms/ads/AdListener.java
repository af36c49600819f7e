// Stand-in for Google Mobile Ads (not served): the banner's listener; the stand-in AdView only ever reports a failed load.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
