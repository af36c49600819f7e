/*
 * Hosts a banner ad inside a FrameLayout. showAd either builds an InlineVideoAd from the bid
 * response creative when no DSP adapter is given, or takes the adapter's ready-made view. Both
 * paths go through presentView, which swaps the displayed child on the UI thread.
 * BannerLifecycleCallbacks reads mainHandler, delegate and sdkName to report a resume after the
 * ad.
 */
package com.melnoto.sdk.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.melnoto.sdk.RTBBannerSize
import com.melnoto.sdk.logging.LogSource
import com.melnoto.sdk.logging.d
import com.melnoto.sdk.logging.e
import com.melnoto.sdk.video.InlineVideoAd
import com.melnoto.sdk.protocols.RTBDSPBannerProtocol
import com.melnoto.sdk.response.RtbResponse

internal class AbstractBannerView(context: Context,
                                  bannerSize: RTBBannerSize,
                                  val response: RtbResponse,
                                  val delegate: BannerDelegate): FrameLayout(context) {
    val sdkName = "Gravite"
    private val logger = LogSource { getLogTag() }
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Passed to every InlineVideoAd this view builds.
     */
    private val adListener = AdListener(this)
    private val adapter = BannerAdapter(context, this)
    private val lifecycleCallbacks = BannerLifecycleCallbacks(context, this)
    private var inlineView: InlineVideoAd? = null

    fun showAd(adapter: RTBDSPBannerProtocol?) {
        // Show the RTB creative if no adapter is provided
        if (adapter == null) {
            // The ${AUCTION_PRICE} macro in the creative is replaced with pricingCpm as text.
            // this.adapter is the BannerAdapter field, which the parameter of the same name
            // shadows.
            val view = InlineVideoAd(context, adContext = null,
                                     creative = response.adCreative.replace("\${AUCTION_PRICE}",
                                                                            response.pricingCpm.toString()),
                                     allowSkip = true,
                                     urlPriority = arrayListOf("inlineVideo"),
                                     adListener, this.adapter)
            // presentView runs before inlineView is reassigned, so it destroys the previously
            // shown inline ad, not this new one.
            presentView(view)
            inlineView = view
            return
        }
        logger.d { "Will present ad from ${response.bidder}" }
        // When the adapter returns no view, the failure is only logged and the current content
        // stays on screen.
        adapter.getBannerView()?.let {
            presentView(it)
        } ?: logger.e { "Failed to get the banner ad view from the DSP adapter" }
    }

    private fun presentView(view: View) {
        inlineView?.destroy()
        post {
            removeAllViews()

            // Detach 'view' from the parent if it is attached
            (view.parent as? ViewGroup)?.removeView(view)
            addView(view)
        }
    }

    companion object {
        private fun getLogTag() = "RTBAbstractBannerView"
    }
}
