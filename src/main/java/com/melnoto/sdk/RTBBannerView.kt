package com.melnoto.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.melnoto.sdk.banner.AbstractBannerView
import com.melnoto.sdk.banner.BannerDelegate
import com.melnoto.sdk.loader.AdLoader
import com.melnoto.sdk.loader.AdLoaderDelegate
import com.melnoto.sdk.util.DimensionUtils
import com.melnoto.sdk.util.LogSource
import com.melnoto.sdk.util.Logger
import com.melnoto.sdk.util.SdkInitializer
import com.melnoto.sdk.protocols.RTBDSPBannerProtocol
import com.melnoto.sdk.response.RtbResponse

/**
 * Use this class to load and render RTB banner ads.
 *
 * Set your delegate, add your DSP banner adapters, and load a banner request configuration in order to start ad loading.
 * When displaying a banner ad, set the bannerSize value to one supported by your integration.
 */
@SuppressLint("SetJavaScriptEnabled")
class RTBBannerView : FrameLayout {

    /**
     * Registers a RTBBannerViewDelegate instance to notify integrator about banner view state changes.
     */
    var delegate: RTBBannerViewDelegate? = null

    /**
     * Registers a collection of RTBDSPBannerProtocol adapters to be used when loading and rendering banner ads.
     */
    var dspAdapters: List<RTBDSPBannerProtocol>? = null

    /**
     * The size to use for loading and displaying the banner ad.
     * Setting it also updates the view's layout params to the matching pixel size.
     */
    var bannerSize = RTBBannerSize.banner320x50
        set(value) {
            field = value
            // Updating the existing params in place keeps any other fields the parent set, such as
            // margins or gravity; new params are made only when the view has none yet.
            if (layoutParams != null) {
                this.layoutParams.width = DimensionUtils.toPixels(field.width)
                this.layoutParams.height = DimensionUtils.toPixels(field.height)
            } else {
                // Assigning layoutParams here goes through the setLayoutParams override below,
                // which writes the same banner pixel size again.
                this.layoutParams = FrameLayout.LayoutParams(DimensionUtils.toPixels(field.width), DimensionUtils.toPixels(field.height))
            }
        }

    private val log = LogSource { "RTBBannerView" }
    private var bannerLoader: AdLoader? = null

    /**
     * Constructs a new empty bannerview that needs to have configuration loading trigerred
     * before displaying its ad content
     */
    constructor(context: Context) : super(context) {
        SdkInitializer.initialize(context.applicationContext)
    }

    /**
     * Constructs a new empty bannerview that need to have configuration loading trigerred
     * before displaying its ad content
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        SdkInitializer.initialize(context.applicationContext)
    }

    /**
     * Constructs a new empty bannerview that needs to have configuration loading trigerred
     * before displaying its ad content
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        SdkInitializer.initialize(context.applicationContext)
    }

    /**
     * Initiates the process of an receiving an ad from the RTB service
     */
    fun load(configuration: RTBBannerRequestConfiguration) {
        if (Logger.isLoggable(3)) {
            Logger.log(3, Logger.format(log, "Load method called with configuration $configuration"))
        }
        // Each load builds a new loader, so callbacks from an earlier loader still reach the
        // shared delegates below, but the adapter lookup in loaderDidLoad reads only the newest
        // loader.
        bannerLoader = AdLoader(adLoaderDelegate)
        bannerLoader?.apply {
            bidders = dspAdapters
            // Every adapter's callbacks are routed to this view; an adapter shared between views
            // reports only to the view that loaded last.
            dspAdapters?.forEach { it.adDelegate = dspListener }
        }
        // The size is read at load time; changing bannerSize afterwards does not alter the request
        // already sent.
        bannerLoader?.loadAd(configuration, bannerSize)
    }

    private val adLoaderDelegate = object : AdLoaderDelegate {
        override fun loaderDidLoad(response: RtbResponse, networkName: String) {
            val bidInfo =  RTBBidInfo(
                priceCPM = response.pricingCpm,
                bidder = response.bidder ?: "",
                creativeId = response.creativeId,
                campaignId = response.campaignId
            )
            if (Logger.isLoggable(3)) {
                Logger.log(3, Logger.format(log, "Banner from network: $networkName did load with bid info: $bidInfo"))
            }

            // Any previously rendered banner is removed before the new one is added, so the view
            // holds at most one rendered ad.
            removeAllViews()

            val render = AbstractBannerView(
                    context = context,
                    bannerSize = bannerSize,
                    bid = response,
                    delegate = bannerDelegate)

            // The adapter whose bidder name matches the loader's winning response renders the ad
            val deliveredBidder = response.bidder
            val dspAdapter = bannerLoader?.run {
                // The match uses the delivered response parameter, not the loader's stored response;
                // when no adapter's bidder name matches, null is passed to showAd.
                bidders?.firstOrNull { it.bidderName == deliveredBidder }
            }

            render.showAd(dspAdapter)
            addView(render)

            // The integrator is told the ad was received only after the render view is attached.
            this@RTBBannerView.delegate?.bannerViewDidReceiveAd(this@RTBBannerView, bidInfo, networkName)
        }

        override fun dspDidPauseForAd(networkName: String) {
            // DSP pause, resume and click events reuse the render delegate, so the integrator
            // receives them through one path with the same logging.
            bannerDelegate.abstractBannerDidPauseForAd(networkName)
        }

        override fun dspDidResumeAfterAd(networkName: String) {
            bannerDelegate.abstractBannerDidResumeAfterAd(networkName)
        }

        override fun loaderDidFailToLoad(error: String, networkName: String) {
            if (Logger.isLoggable(3)) {
                Logger.log(3, Logger.format(log, "Banner from network: $networkName failed to load with error: $error"))
            }
            delegate?.bannerViewDidFailToReceiveAd(this@RTBBannerView, error, networkName)
        }

        override fun dspDidRecordClick(networkName: String) {
            bannerDelegate.abstractBannerDidClick(networkName)
        }
    }

    private val bannerDelegate = object : BannerDelegate {

        override fun abstractBannerDidFailToRender(error: String, networkName: String) {
            if (Logger.isLoggable(3)) {
                Logger.log(3, Logger.format(log, "Banner from network: $networkName did fail to render with error: $error"))
            }
            // Unlike the other callbacks, this one does not pass the banner view to the
            // integrator.
            delegate?.bannerViewDidFailToRender(error, networkName)
        }

        override fun abstractBannerDidClick(networkName: String) {
            if (Logger.isLoggable(3)) {
                Logger.log(3, Logger.format(log, "Banner from network: $networkName recorded click"))
            }
            delegate?.bannerViewDidRecordClick(this@RTBBannerView, networkName)
        }

        override fun abstractBannerDidPauseForAd(networkName: String) {
            if (Logger.isLoggable(3)) {
                Logger.log(3, Logger.format(log, "Banner from network: $networkName did pause for ad"))
            }
            delegate?.bannerViewDidPauseForAd(this@RTBBannerView, networkName)
        }

        override fun abstractBannerDidResumeAfterAd(networkName: String) {
            if (Logger.isLoggable(3)) {
                Logger.log(3, Logger.format(log, "Banner from network: $networkName did resume after ad"))
            }
            delegate?.bannerViewDidResumeAfterAd(this@RTBBannerView, networkName)
        }
    }

    /**
     * Any params a parent or layout inflater assigns are overwritten to the banner size in pixels,
     * so the view always measures to bannerSize regardless of XML width or height.
     */
    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
        // The super call has just stored params, so this branch is taken unless null was passed
        // in, in which case FrameLayout params of the banner size are created instead.
        if (layoutParams != null) {
            this.layoutParams.width = DimensionUtils.toPixels(bannerSize.width)
            this.layoutParams.height = DimensionUtils.toPixels(bannerSize.height)
        } else {
            this.layoutParams = FrameLayout.LayoutParams(DimensionUtils.toPixels(bannerSize.width), DimensionUtils.toPixels(bannerSize.height))
        }
    }
}
