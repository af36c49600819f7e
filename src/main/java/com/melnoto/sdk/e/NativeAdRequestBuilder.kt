/*
 * Builds and sends a native ad request once ConsentHelper.doWhenReady runs its block, turning the
 * AdFormat.NATIVE base params into a parameter map and sending it. The class is open so that
 * HybridNativeAdRequestBuilder can extend it.
 */
package com.melnoto.sdk.e

import com.melnoto.sdk.RTBNativeAdRequestConfiguration
import com.melnoto.sdk.consent.ConsentHelper
import com.melnoto.sdk.request.AdFormat

internal open class NativeAdRequestBuilder : BaseAdRequestBuilder() {
    fun requestNativeAd(configuration: RTBNativeAdRequestConfiguration) {
        ConsentHelper.doWhenReady {
            // No extra entries are passed here, so buildNativeAdRequest skips its merge step.
            buildNativeAdRequest(this, configuration, null)
        }
    }

    fun buildNativeAdRequest(
        nativeAdRequestBuilder: NativeAdRequestBuilder,
        configuration: RTBNativeAdRequestConfiguration,
        extraInfo: Map<String, String>?
    ) {
        this?.buildRequest(configuration, AdFormat.NATIVE)?.let {
            AdRequest2().apply {
                this.params = it.toParams()
                if (extraInfo != null && extraInfo.isNotEmpty()) {
                    this.params.putAll(extraInfo)
                }
            }
        }?.let {
            nativeAdRequestBuilder.sendRequest(it)
        }

    }
}
