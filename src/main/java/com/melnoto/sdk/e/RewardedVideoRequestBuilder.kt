/*
 * Builds and sends a rewarded video request once consent is ready. The AdFormat.VIDEO base params
 * get orientation set to 1, become a parameter map, take the signals entries on top and go to
 * sendRequest.
 */
package com.melnoto.sdk.e

import com.melnoto.sdk.RTBRewardedVideoRequestConfiguration
import com.melnoto.sdk.consent.ConsentHelper
import com.melnoto.sdk.request.AdFormat

internal class RewardedVideoRequestBuilder : BaseAdRequestBuilder() {
    fun requestRewardedVideo(
        configuration: RTBRewardedVideoRequestConfiguration,
        signals: Map<String, String>
    ) {
        ConsentHelper.doWhenReady {
            buildRewardedVideoRequest(this, configuration, signals)
        }
    }

    fun buildRewardedVideoRequest(
        rewardedVideoRequestBuilder: RewardedVideoRequestBuilder,
        configuration: RTBRewardedVideoRequestConfiguration,
        extraInfo: Map<String, String>
    ) {
        val adRequest =
            buildRequest(configuration, AdFormat.VIDEO).apply {
                orientation = 1
            }.let {
                AdRequest2().apply {
                    this.params = it.toParams()
                    // Signals are merged last, so a signal with the same key as a base param
                    // replaces it; an empty map leaves the base params as they are.
                    if (extraInfo.isNotEmpty()) {
                        this.params.putAll(extraInfo)
                    }
                }
            }

        rewardedVideoRequestBuilder.sendRequest(adRequest)
    }
}
