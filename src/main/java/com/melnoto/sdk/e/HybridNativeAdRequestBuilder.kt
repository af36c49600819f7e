/*
 * Builds and sends a hybrid native ad request once consent is ready. It follows the native path
 * inherited from NativeAdRequestBuilder, but sets zipCode to 1 on the base params before they
 * become the parameter map that goes to sendRequest.
 */
package com.melnoto.sdk.e

import com.melnoto.sdk.RTBHybridNativeAdRequestConfiguration
import com.melnoto.sdk.consent.ConsentHelper
import com.melnoto.sdk.request.AdFormat

internal class HybridNativeAdRequestBuilder : NativeAdRequestBuilder() {
    fun requestHybridNativeAd(configuration: RTBHybridNativeAdRequestConfiguration) {
        ConsentHelper.doWhenReady {
            // This entry point always passes null extraInfo, so only the base params plus zipCode
            // are sent.
            buildHybridNativeAdRequest(this, configuration, null)
        }
    }

    fun buildHybridNativeAdRequest(
        hybridNativeAdRequestBuilder: HybridNativeAdRequestBuilder,
        configuration: RTBHybridNativeAdRequestConfiguration,
        extraInfo: Map<String, String>?
    ) {
        this?.buildRequest(configuration, AdFormat.NATIVE)?.apply {
            this.zipCode = 1
        }?.let {
            AdRequest2().apply {
                this.params = it.toParams()
                if (extraInfo != null && extraInfo.isNotEmpty()) {
                    this.params.putAll(extraInfo)
                }
            }
        }?.let {
            hybridNativeAdRequestBuilder.sendRequest(it)
        }

    }
}
