/*
 * Copies the assets of a loaded Google NativeAd into a NativeAdMapper so the mediation layer can
 * render it. All copying happens once, in the constructor. The source ad is kept in a public
 * field. Click handling and impression recording are flagged as overridden, and both override
 * methods just defer to the base class.
 */
package net.soltalin.sdk.admob;

import android.view.View;

import com.google.android.gms.ads.mediation.NativeAdMapper;
import com.google.android.gms.ads.nativead.NativeAd;

public class PremiumNativeAdMapper extends NativeAdMapper {

    public NativeAd ad;

    public PremiumNativeAdMapper(NativeAd ad) {
        this.ad = ad;
        setAdvertiser(ad.getAdvertiser());
        setBody(ad.getBody());
        setCallToAction(ad.getCallToAction());
        setExtras(ad.getExtras());
        // The ad may have no media content; that counts as having no video content.
        setHasVideoContent(ad.getMediaContent() != null && ad.getMediaContent().hasVideoContent());
        setHeadline(ad.getHeadline());
        setIcon(ad.getIcon());
        setImages(ad.getImages());
        setStarRating(ad.getStarRating());
        // The aspect ratio is set only when media content exists; otherwise the mapper keeps its
        // default.
        if (ad.getMediaContent() != null) {
            setMediaContentAspectRatio(ad.getMediaContent().getAspectRatio());
        }
        setStore(ad.getStore());
        setPrice(ad.getPrice());
        // Both flags tell the mediation layer that this mapper handles clicks and records
        // impressions itself.
        setOverrideClickHandling(true);
        setOverrideImpressionRecording(true);

    }

    @Override
    public void recordImpression() {
        super.recordImpression();
    }

    @Override
    public void handleClick(View view) {
        super.handleClick(view);
    }
}
