/*
 * Manages one adaptive banner ad and the user-consent flow that decides when the ads SDK starts.
 * requestConsent fetches consent information, shows the consent form when required, and then
 * initializes ads only if ads may be requested; initializeAds applies the same check directly.
 * createAdContainer builds the container, stores it in the shared adContainer field, and loads a
 * banner into it unless the activity is going away. Banner size follows the current screen width
 * in dp. The load listener resizes the container to the ad height on success or collapses it to
 * zero height on failure.
 */
package android.core

import android.app.Activity
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

import cz.syredex.R

import kotlin.jvm.internal.Ref

/**
 * Shared by every caller: the container, banner and consent state are kept as single instances for
 * the whole process.
 */
object AdManager {
    private const val LOG_TAG = ""
    private const val DEFAULT_AD_UNIT_ID = ""

    var adContainer: AdContainerView? = null
        private set
    private var adView: AdView? = null

    private var consentInformation: ConsentInformation? = null

    /**
     * Width is converted from pixels to dp before sizing, e.g. 1080 px at density 2.75 gives 392
     * dp; expects the density scaler to have a current activity.
     */
    private fun getAdSize(): AdSize {
        val d = DensityScaler.getInstance()
        val adWidthPixels: Float = d.getScreenSize(false).x.toFloat()
        val adWidth: Int = (adWidthPixels / d.getDensity()).toInt()
        val activity: FragmentActivity? = DensityScaler.getInstance().getCurrentActivity()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity!!, adWidth)
    }

    /**
     * Skips the check when requestConsent has not run yet; exceptions from initialization are
     * logged as an event rather than propagated.
     */
    fun initializeAds(activity: Activity) {
        if (consentInformation != null) {
            if (!consentInformation!!.canRequestAds()) {
                return
            }
        }
        try {
            MobileAds.initialize(activity)
        } catch (e: Exception) {
            FeatureToggles.logEvent2(StringDecoder.decodeString(""))
        }
    }

    /**
     * Does nothing until createAdContainer has set the container; each call creates a fresh AdView
     * and replaces the one held by the container.
     */
    private fun loadBanner() {
        if (adContainer == null) {
            return
        }
        val activity: FragmentActivity? = DensityScaler.getInstance().getCurrentActivity()
        adView = AdView(activity!!)
        adView!!.setAdSize(getAdSize())

        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        adView!!.setLayoutParams(layoutParams)
        adContainer!!.setAdView(adView)

        // The remote unit id wins when it is non-null; a null value or a failed fetch keeps the
        // built-in default.
        val adId: Ref.ObjectRef<String> = Ref.ObjectRef<String>()
        adId.element = DEFAULT_AD_UNIT_ID
        try {
            val remoteAdId = RemoteConfigHelper.fetchConfig(ConfigKey.AD_UNIT_ID)
            if (remoteAdId != null) {
                adId.element = remoteAdId
            }
        } catch (_: Exception) {
        }
        adView!!.setAdUnitId(adId.element)
        adView!!.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                // The container keeps its current width and takes the adaptive banner height.
                val adWidth: Int = adContainer!!.width
                val adHeight: Int = getAdHeight(adContainer!!)
                val layoutParams = adContainer!!.getLayoutParams()
                layoutParams.width = adWidth
                layoutParams.height = adHeight
                adContainer!!.setLayoutParams(layoutParams)
            }


            // Height 0 makes the empty container take no space in the layout.
            override fun onAdFailedToLoad(error: LoadAdError) {
                val adWidth: Int = adContainer!!.width
                val layoutParams = adContainer!!.getLayoutParams()
                layoutParams.width = adWidth
                layoutParams.height = 0
                adContainer!!.setLayoutParams(layoutParams)
            }
        })

        val adRequest = AdRequest.Builder()
            .build()
        // A NullPointerException from the load is swallowed, leaving the container empty but
        // sized.
        try {
            adView!!.loadAd(adRequest)
        } catch (_: NullPointerException) {
        }
        // Reserves the expected banner height while the load is pending; the listener sets the
        // final height later.
        adContainer!!.setMinimumHeight(getAdHeight(adContainer!!))
    }

    private fun showConsentFormIfRequired(activity: Activity) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { loadAndShowError: FormError? ->
            // Consent has been gathered or not needed.
            onConsentFormDismissed(activity, loadAndShowError)
        }
    }

    /**
     * A form error is only logged and does not stop initialization, which still depends solely on
     * canRequestAds; this relies on requestConsent having set consentInformation.
     */
    private fun onConsentFormDismissed(activity: Activity, loadAndShowError: FormError?) {
        if (loadAndShowError != null) {
            // Consent gathering failed.
            Log.w(
                StringDecoder.decodeString(""),
                String.format(
                    TextDecoder.decode(""),
                    loadAndShowError.errorCode,
                    loadAndShowError.message
                )
            )
        }

        if (consentInformation!!.canRequestAds()) {
            MobileAds.initialize(activity)
        }
    }

    /**
     * Stores the consent information for later checks; on a successful update it goes on to the
     * form, while an update error is only logged and ads are not initialized on that path.
     */
    fun requestConsent(activity: Activity) {
        val params = ConsentRequestParameters.Builder().build()
        consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        consentInformation!!.requestConsentInfoUpdate(
            activity,
            params,
            { showConsentFormIfRequired(activity) },
            { requestConsentError: FormError ->
                Log.w(
                    TextDecoder.decode(""),
                    String.format(
                        StringDecoder.decodeString(""),
                        requestConsentError.errorCode,
                        requestConsentError.message
                    )
                )
            })
    }

    /**
     * Replaces any earlier container and gives it the ad view id. The banner is built from the
     * density scaler's current activity, not the one passed here.
     */
    fun createAdContainer(activity: Activity): AdContainerView {
        adContainer = AdContainerView(activity)
        adContainer!!.setId(R.id.ad)

        // A destroyed or finishing activity gets an empty container with no banner loaded.
        if (activity.isDestroyed) {
            return adContainer!!
        }
        if (activity.isFinishing) {
            return adContainer!!
        }

        loadBanner()

        return adContainer!!
    }

    fun onAdShown(activity: Activity, view: View) {
    }

    fun onAdHidden(activity: Activity, view: View) {
    }

    fun onAdClicked(activity: Activity, view: View) {
    }

    /**
     * Falls back to 50 dp converted to pixels when no activity is current; otherwise uses the
     * anchored adaptive banner height for the current width.
     */
    fun getAdHeight(view: View): Int {
        val activity: Activity? = DensityScaler.getInstance().getCurrentActivity()
        if (activity == null) {
            return DensityScaler.getInstance().dpToPx(50f).toInt()
        }
        return getAdSize().getHeightInPixels(activity)
    }
}
