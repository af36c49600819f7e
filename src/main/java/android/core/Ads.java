package android.core;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import cz.syredex.R;

/**
 * The banner ad shown above the keypad of the ad-supported calculator.
 */
public final class Ads {
    private Ads() {
    }

    /** Asks for the user's consent; AdManager initialises the ad SDK only where the consent lets ads be requested. */
    public static void init(Activity activity) {
        AdManager.INSTANCE.requestConsent(activity);
        AdManager.INSTANCE.initializeAds(activity);
    }

    public static View createAdView(Activity activity) {
        AdView adView = new AdView(activity);
        adView.setId(R.id.ad);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(StringCodec.decode((Object) ""));
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    public static int getMinHeight(View adView) {
        return ((AdView) adView).getAdSize().getHeightInPixels(adView.getContext());
    }

    public static void pause(View adView) {
        ((AdView) adView).pause();
    }

    public static void resume(View adView) {
        ((AdView) adView).resume();
    }

    public static void destroy(View adView) {
        ((AdView) adView).destroy();
    }
}
