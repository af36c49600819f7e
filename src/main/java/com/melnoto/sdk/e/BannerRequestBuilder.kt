/*
 * Builds and sends a banner ad request once ConsentHelper.doWhenReady runs its block. That block
 * calls buildBannerRequest with this builder, which puts the banner size on the shared base
 * params, turns them into a parameter map, merges any extra entries and passes the result to
 * sendRequest.
 */
package com.melnoto.sdk.e

import com.melnoto.sdk.RTBBannerRequestConfiguration
import com.melnoto.sdk.RTBBannerSize
import com.melnoto.sdk.consent.ConsentHelper
import com.melnoto.sdk.request.AdFormat

internal class BannerRequestBuilder : BaseAdRequestBuilder() {
    fun requestBanner(
        configuration: RTBBannerRequestConfiguration,
        bannerSize: RTBBannerSize,
        extraInfo: Map<String, String>?
    ) {
        ConsentHelper.doWhenReady {
            buildBannerRequest(this, configuration, bannerSize, extraInfo)
        }
    }

    fun buildBannerRequest(
        bannerRequestBuilder: BannerRequestBuilder,
        configuration: RTBBannerRequestConfiguration,
        bannerSize: RTBBannerSize,
        extraInfo: Map<String, String>?
    ) {
        val adRequest =
            buildRequest(configuration, AdFormat.BANNER).apply {
                // The banner size goes into the screen size fields: a 320x50 size sends
                // screenWidth 320 and screenHeight 50.
                screenWidth = bannerSize.width
                screenHeight = bannerSize.height
            }.let {
                AdRequest2().apply {
                    this.params = it.toParams()
                    // Extra entries are put after toParams, so an extra key that matches a base
                    // param replaces its value; a null or empty map leaves the base params as they
                    // are.
                    if (extraInfo != null && extraInfo.isNotEmpty()) {
                        this.params.putAll(extraInfo)
                    }
                }
            }

        bannerRequestBuilder.sendRequest(adRequest)
    }
}
