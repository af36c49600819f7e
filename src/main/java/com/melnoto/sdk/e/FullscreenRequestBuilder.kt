/*
 * Builds and sends a fullscreen ad request after ConsentHelper.doWhenReady runs its block. The
 * base params are built with AdFormat.BANNER and no size or orientation override, turned into a
 * parameter map, merged with the signals map and sent through sendRequest.
 */
package com.melnoto.sdk.e

import com.melnoto.sdk.RTBFullscreenRequestConfiguration
import com.melnoto.sdk.consent.ConsentHelper
import com.melnoto.sdk.request.AdFormat

internal class FullscreenRequestBuilder : BaseAdRequestBuilder() {
    fun requestFullscreen(
        configuration: RTBFullscreenRequestConfiguration,
        signals: Map<String, String>
    ) {
        ConsentHelper.doWhenReady {
            buildFullscreenRequest(this, configuration, signals)
        }
    }

    fun buildFullscreenRequest(
        fullscreenRequestBuilder: FullscreenRequestBuilder,
        configuration: RTBFullscreenRequestConfiguration,
        extraInfo: Map<String, String>
    ) {
        val adRequest =
            buildRequest(configuration, AdFormat.BANNER).let {
                AdRequest2().apply {
                    this.params = it.toParams()
                    // The signals map can't be null here; an empty map sends the base params
                    // unchanged, and otherwise its values replace base params that have the same
                    // key.
                    if (extraInfo.isNotEmpty()) {
                        this.params.putAll(extraInfo)
                    }
                }
            }

        fullscreenRequestBuilder.sendRequest(adRequest)
    }
}
