/*
 * Receives callbacks from the DSP adapter that renders the winning creative and relays them to the
 * loader's delegate, tagged with the adapter's network name. A received ad only counts as loaded
 * when the adapter supplies a banner view and the loader still holds the response stored by
 * BidRequestListener. Click, pause, resume and failure events pass through unchanged, posted on
 * the main-thread handler.
 */
package com.melnoto.sdk.loader

import com.melnoto.sdk.logging.Logger
import com.melnoto.sdk.protocols.RTBDSPBannerDelegate
import com.melnoto.sdk.protocols.RTBDSPBannerProtocol

internal class DspBannerListener(
        private val loader: AdLoader2
) : RTBDSPBannerDelegate {

    override fun dspAdViewDidReceiveAd(ad: RTBDSPBannerProtocol, networkName: String) {
        val view = ad.getBannerView()
        val resp = loader.response

        // Either missing fails the load; for example, the response is null after requestDidFail or
        // after a new loadAd clears it.
        if (view == null || resp == null) {
            loader.logger.d {
                "Failed to get the banner ad view from the DSP adapter with name: $networkName"
            }

            // The call to loaderDidFailToLoad is synchronous
            loader.delegate.loaderDidFailToLoad("Failed to get the ad view!", networkName)
            return
        }
        // The delegate receives the stored response, not the view, under the adapter's network
        // name rather than sdkName.
        loader.handler.post {
            loader.delegate.loaderDidLoad(resp, networkName)
        }
    }

    override fun dspAdViewDidRecordClick(ad: RTBDSPBannerProtocol, networkName: String) {
        loader.logger.d{"for DSP adapter with name: $networkName"}

        loader.handler.post {
            loader.delegate.dspDidRecordClick(networkName)
        }
    }

    override fun dspAdViewDidPauseForAd(ad: RTBDSPBannerProtocol, networkName: String) {
        loader.logger.d{"for DSP adapter with name: $networkName"}

        loader.handler.post {
            loader.delegate.dspDidPauseForAd(networkName)
        }
    }

    override fun dspAdViewDidResumeAfterAd(ad: RTBDSPBannerProtocol, networkName: String) {
        loader.logger.d{"for DSP adapter with name: $networkName"}

        loader.handler.post {
            loader.delegate.dspDidResumeAfterAd(networkName)
        }
    }

    override fun dspAdViewDidFailToReceiveAd(
            ad: RTBDSPBannerProtocol,
            errorMessage: String,
            networkName: String
    ) {
        loader.logger.d{"error: $errorMessage - for DSP adapter with name: $networkName"}

        // The adapter's error message is forwarded as is, tagged with its network name.
        loader.handler.post {
            loader.delegate.loaderDidFailToLoad(errorMessage, networkName)
        }
    }
}
