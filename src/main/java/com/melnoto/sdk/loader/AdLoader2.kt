/*
 * Runs one banner ad load. It collects signals from the registered bidders, sends a bid request
 * with them, and lets two listener objects carry the outcome back to the delegate. Those listeners
 * hold this loader and share its state: they read and write response, read bidders, and post
 * delegate calls through handler. Because loadAd clears response first, listeners see no earlier
 * result until the new request succeeds.
 */
package com.melnoto.sdk.loader

import android.os.Handler
import android.os.Looper
import com.melnoto.sdk.RTBBannerRequestConfiguration
import com.melnoto.sdk.RTBBannerSize
import com.melnoto.sdk.RTBDSPSignalCollector
import com.melnoto.sdk.logging.LogSource
import com.melnoto.sdk.logging.Logger
import com.melnoto.sdk.protocols.RTBDSPBannerProtocol
import com.melnoto.sdk.e.BannerRequestBuilder
import com.melnoto.sdk.response.RtbResponse

class AdLoader2(internal val delegate: AdLoaderDelegate) {
    private companion object {
        val logTag: String
            get() = "RTBAdLoader"
    }
    internal val logger = LogSource(Companion::logTag)
    internal val sdkName = "SampleAds"
    private val signalRequester: BannerRequestBuilder = BannerRequestBuilder()
    private val signalCollector: RTBDSPSignalCollector = RTBDSPSignalCollector()
    /**
     * Bound to the main looper, so delegate and adapter calls posted by the listeners run on the
     * main thread.
     */
    internal val handler = Handler(Looper.getMainLooper())

    /**
     * When null, BidRequestListener finds no winning adapter and hands every successful response
     * straight to the delegate.
     */
    internal var bidders: List<RTBDSPBannerProtocol>? = null
    internal var response: RtbResponse? = null

    internal val dspListener: DspBannerListener

    init {
        // The requester reports the result of the bid request to this listener
        val requestListener = BidRequestListener(this)
        dspListener = DspBannerListener(this)
        signalRequester.listener = requestListener
    }

    fun loadAd(config: RTBBannerRequestConfiguration, size: RTBBannerSize) {
        response = null
        // The second callback argument is ignored; only the collected signals go into the banner
        // request.
        signalCollector.collectSignal(bidders) { signals, _ ->
            logger.d{"will load with placementId: ${config.placementId}, for appId: ${config.bundleId}"}
            signalRequester.requestBanner(config, size, signals)
        }
    }
}
