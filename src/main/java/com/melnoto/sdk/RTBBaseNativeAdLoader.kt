/*
 * Turns a native ad's markup JSON into an RTBNativeAd, and fills the auction price into a bid
 * response before building its RTBBidInfo. Subclasses supply the log tag, a request builder and
 * its listener. Of these, the two methods here use only the log tag. The request builder and
 * listener are left to subclass code.
 */
package com.melnoto.sdk

import com.melnoto.sdk.e.AdRequestListener
import com.melnoto.sdk.e.NativeAdRequestBuilder
import com.melnoto.sdk.util.LogSource
import com.melnoto.sdk.util.Logger
import com.melnoto.sdk.response.RtbResponse
import org.json.JSONObject
import org.json.JSONTokener

abstract class RTBBaseNativeAdLoader {

    internal abstract val logTag : LogSource

    internal abstract val requestManager: NativeAdRequestBuilder
    internal abstract val requestManagerDelegate : AdRequestListener

    /**
     * Every subclass gets the same fixed network name.
     */
    val networkName: String
        get() = "Brightfield"

    /**
     * Any exception makes this return null. So the keys "link", "url", "clicktrackers",
     * "imptrackers" and "assets" are required, as is an integer "id" on each asset.
     */
    fun parseNativeAdAssets(admString: String, clickUrl: String?, impUrl: String?): RTBNativeAd? {
        try {
            val clickUrls = arrayListOf<String>()
            val impUrls = arrayListOf<String>()
            // The bid's own click and impression URLs come first, ahead of the trackers listed in
            // the markup.
            clickUrl?.let { clickUrls.add(it) }
            impUrl?.let { impUrls.add(it) }

            val admJson = JSONObject(JSONTokener(admString))
            val linkObject = admJson.getJSONObject("link")
            val linkUrl = linkObject.getString("url")

            val clickTrackers = linkObject.getJSONArray("clicktrackers")
            // With an empty array the range is 0..-1, so nothing is added.
            for (i in 0..clickTrackers.length()-1) {
                clickUrls.add(clickTrackers.getString(i))
            }

            val impTrackers = admJson.getJSONArray("imptrackers")
            for (i in 0..impTrackers.length()-1) {
                impUrls.add(impTrackers.getString(i))
            }


            val assets = admJson.getJSONArray("assets")
            var title: String? = null
            var description: String? = null
            var sponsoredBy: String? = null
            var imageUrl: String? = null
            var iconUrl: String? = null
            var rating: Int? = null
            var callToAction: String? = null

            for (i in 0..assets.length()-1) {
                val asset = assets.getJSONObject(i)
                // Unlisted ids such as 6 are ignored, and a later asset with the same id
                // overwrites an earlier one. A missing inner object leaves the field null, but a
                // missing key inside a present object throws.
                when(asset.getInt("id")) {
                    1 -> title = asset.optJSONObject("title")?.getString("text")
                    2 -> imageUrl = asset.optJSONObject("img")?.getString("url")
                    3 -> iconUrl = asset.optJSONObject("img")?.getString("url")
                    4 -> sponsoredBy = asset.optJSONObject("data")?.getString("value")
                    // A value of "4" gives 4, while "4.5" or "abc" gives null.
                    5 -> rating = asset.optJSONObject("data")?.getString("value")?.toIntOrNull()
                    7 -> description = asset.optJSONObject("data")?.getString("value")
                    8 -> callToAction = asset.optJSONObject("data")?.getString("value")
                }
            }

            return RTBNativeAd(title, description, sponsoredBy, imageUrl, iconUrl, rating, callToAction, linkUrl, clickUrls, impUrls)
        } catch (e: Exception) {
            if (Logger.isLoggable(3)) {
                Logger.log(3, Logger.format(logTag, "Native ad failed to parse assets"), e)
            }
            return null
        }
    }

    // Replaces the auction price macro in the creative and tracking URLs, then builds the bid info.
    internal fun populateAdResponseAndReturnBidInfo(response: RtbResponse): RTBBidInfo {
        return response.run {
            // This changes the response in place. For example, a pricingCpm of 1.25 turns
            // "${AUCTION_PRICE}" into "1.25". Null URLs stay null.
            this.adCreative = this.adCreative.replace("\${AUCTION_PRICE}", pricingCpm.toString())
            this.impressionUrl = this.impressionUrl?.replace("\${AUCTION_PRICE}", pricingCpm.toString())
            this.clickUrl = this.clickUrl?.replace("\${AUCTION_PRICE}", pricingCpm.toString())
            val bidInfo = RTBBidInfo(
                priceCPM = pricingCpm,
                bidder = bidder ?: "",
                creativeId = creativeId,
                campaignId = campaignId
            )
            if (Logger.isLoggable(3)) {
                Logger.log(3, Logger.format(logTag, "Native ad did load with bid: $bidInfo"))
            }
            bidInfo
        }
    }


}
