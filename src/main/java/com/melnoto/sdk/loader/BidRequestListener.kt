/*
 * Handles the result of a bid request for AdLoader2. A failure clears the loader's response and
 * reports the error to the delegate. A success stores the response, then either passes the
 * creative to the bidder adapter that won or gives the response to the delegate directly. Every
 * outward call is posted on the loader's main-thread handler.
 */
package com.melnoto.sdk.loader

import com.melnoto.sdk.logging.Logger
import com.melnoto.sdk.protocols.RTBBidderExtraInfo
import com.melnoto.sdk.protocols.RTBDSPBannerProtocol
import com.melnoto.sdk.e.AdRequestListener
import com.melnoto.sdk.response.RtbResponse

internal class BidRequestListener(
    private val loader: AdLoader2
) : AdRequestListener {
    override fun requestDidFail(errorMessage: String) {
        val logger = loader.logger
        logger.d{"Failure: $errorMessage"}

        // Clearing the response means a later dspAdViewDidReceiveAd reports failure instead of
        // delivering stale data.
        loader.response = null
        loader.handler.post {
            loader.delegate.loaderDidFailToLoad(errorMessage, loader.sdkName)
        }
    }

    override fun requestDidSuccess(response: RtbResponse) {
        val logger = loader.logger
        val adapter: RTBDSPBannerProtocol?
        var clickUrl : String? = null
        var impressionUrl : String? = null

        logger.d{"Ad request success!"}

        loader.response = response

        // Matches the bidder name against the response's bidder; the first match wins, and a null
        // bidder list yields no adapter.
        adapter = loader.bidders?.find {
            it.bidderName == loader.response?.bidder
        }

        if (adapter != null) {
            // A Demand-Side Platform (DSP) won the bid
            logger.d{"Will pass the ad to ${response.bidder}"}

            clickUrl = response.clickUrl
            // Fills the price macro, e.g. "p=${AUCTION_PRICE}" with pricingCpm printing as 1.5
            // becomes "p=1.5".
            impressionUrl = response.impressionUrl?.replace(
                "\${AUCTION_PRICE}",
                "${response.pricingCpm}"
            )
            loader.handler.post {
                adapter.renderCreative(
                    response.adCreative,
                    RTBBidderExtraInfo(clickUrl, impressionUrl)
                )
            }
        }
        else {
            // No matching adapter, so the response itself is the loaded ad, tagged with sdkName.
            loader.handler.post {
                loader.delegate.loaderDidLoad(response, loader.sdkName)
            }
        }
    }
}
