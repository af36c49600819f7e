/*
 * Serves native ads for Google Mobile Ads mediation by running a nested AdLoader with the ad unit
 * id taken from the server parameters. loadNativeAdMapper stores the configuration and load
 * callback in fields, copies the requested native options and starts the load. A fetched ad goes
 * to onNativeAdFetched, which wraps it in PremiumNativeAdMapper and keeps the event callback that
 * onSuccess returns. The listener relays events through that stored callback, so click,
 * impression, open and close events that arrive before success are dropped by its null checks.
 */
package net.soltalin.sdk.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.NativeAdMapper;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.List;

import net.soltalin.sdk.PremiumAdSDK;

public class PremiumNativeAd extends Adapter {

    /**
     * Set on each loadNativeAdMapper call; the failure paths read the callback without a null
     * check, so that load must run first.
     */
    public MediationNativeAdConfiguration mediationNativeAdConfiguration;
    public MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback;
    /**
     * Stays null until onSuccess returns it in onNativeAdFetched; every listener event checks it
     * before use.
     */
    private MediationNativeAdCallback mediationNativeAdCallback;

    @Override
    public com.google.android.gms.ads.mediation.VersionInfo getSDKVersionInfo() {
        // Reports the Google Mobile Ads SDK version, copying major, minor and micro into the
        // mediation VersionInfo type.
        com.google.android.gms.ads.VersionInfo versionInfo = MobileAds.getVersion();
        return new com.google.android.gms.ads.mediation.VersionInfo(versionInfo.getMajorVersion(),
                versionInfo.getMinorVersion(), versionInfo.getMicroVersion());
    }

    @Override
    public com.google.android.gms.ads.mediation.VersionInfo getVersionInfo() {
        // The unqualified VersionInfo here is a different type from the mediation one; its three
        // parts are copied field by field.
        VersionInfo info = PremiumAdSDK.getVersion();
        return new com.google.android.gms.ads.mediation.VersionInfo(info.getMajor(),
                info.getMinor(), info.getMicro());
    }

    /**
     * Reports success at once; the context and the configuration list are not read.
     */
    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback,
                           List<MediationConfiguration> list) {
        // Initialization complete.
        initializationCompleteCallback.onInitializationSucceeded();


    }


    @Override
    public void loadNativeAdMapper(MediationNativeAdConfiguration mediationNativeAdConfiguration,
                                   MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {

        this.mediationNativeAdConfiguration = mediationNativeAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;

        // The ad unit id comes from the server key "parameter"; Bundle.getString gives null when
        // that key is absent, and the value is passed on unchanged.
        String adUnitId = mediationNativeAdConfiguration.getServerParameters().getString("parameter");

        SoltaLinUtils.logDebug("load nativeAd adUnitId => " + adUnitId);

        NativeAdOptions nativeAdOptions =
                mediationNativeAdConfiguration.getNativeAdOptions();

        // A fresh builder is used so that, when the publisher gave no options (null), the loader
        // falls back to the default native options.
        NativeAdOptions.Builder builder = new NativeAdOptions.Builder();

        if (nativeAdOptions != null) {
            // Only image URL return, multiple images and media aspect ratio are copied; any other
            // requested option keeps its default.
            builder.setReturnUrlsForImageAssets(nativeAdOptions.shouldReturnUrlsForImageAssets());
            builder.setRequestMultipleImages(nativeAdOptions.shouldRequestMultipleImages());
            builder.setMediaAspectRatio(nativeAdOptions.getMediaAspectRatio());
        }

        // The ad listener is built with AdLoader.Builder's listener setter; only the failure
        // callback and the click, close, impression and open events are forwarded; the other
        // overrides just defer to AdListener.
        new AdLoader.Builder(mediationNativeAdConfiguration.getContext(), adUnitId)
                .withNativeAdOptions(builder.build())
                .forNativeAd(this::onNativeAdFetched)
                .withAdListener(
                        new AdListener() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                if (mediationNativeAdCallback != null) {
                                    mediationNativeAdCallback.reportAdClicked();
                                }
                            }

                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                if (mediationNativeAdCallback != null) {
                                    mediationNativeAdCallback.onAdClosed();
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // A load failure goes straight to the load callback, so the
                                // mediation layer sees the underlying LoadAdError.
                                mediationAdLoadCallback.onFailure(loadAdError);
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                                if (mediationNativeAdCallback != null) {
                                    mediationNativeAdCallback.reportAdImpression();
                                }
                            }

                            @Override
                            public void onAdLoaded() {
                                // Success is not reported here; it is reported through the
                                // forNativeAd handler, which receives the ad itself.
                                super.onAdLoaded();
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                                if (mediationNativeAdCallback != null) {
                                    mediationNativeAdCallback.onAdOpened();
                                }
                            }

                            @Override
                            public void onAdSwipeGestureClicked() {
                                super.onAdSwipeGestureClicked();
                            }
                        })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }


    /**
     * Logs and forwards the error to the load callback; this needs loadNativeAdMapper to have set
     * that callback first.
     */
    public void onAdFetchFailed(LoadAdError error) {
        SoltaLinUtils.logDebug("Failed to fetch the native ad.");
        mediationAdLoadCallback.onFailure(error);
    }

    /**
     * Called by the AdLoader with the loaded ad; for example, a click that comes before this runs
     * is ignored, and clicks after it reach reportAdClicked.
     */
    public void onNativeAdFetched(NativeAd ad) {

        SoltaLinUtils.logDebug("received the native ad.");

        NativeAdMapper mapper = new PremiumNativeAdMapper(ad);

        // Success is reported only when a load callback is present; otherwise the mapper is built
        // and discarded.
        if (mediationAdLoadCallback != null) {
            mediationNativeAdCallback = mediationAdLoadCallback.onSuccess(mapper);
        }

    }

}
