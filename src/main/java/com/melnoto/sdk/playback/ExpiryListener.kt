/*
 * Reacts to expiry of ad content for ViewControllerVast by dropping its ad, marking it not
 * playing, setting the status code to HTTP 200 and resetting its start and end trackers.
 */
package com.melnoto.sdk.playback

import com.melnoto.sdk.expiry.ExpiryCallback
import com.melnoto.sdk.logging.Logger
import java.net.HttpURLConnection

internal class ExpiryListener(private val player: ViewControllerVast) : ExpiryCallback {

    override fun onExpired() {
        player.logger.d {
            "Ad content is expired"
        }

        player.vastAd = null
        player.isPlaying = false
        player.statusCode = HttpURLConnection.HTTP_OK

        val trackers = player.tracking
        val startTracker = trackers.startTracker
        // Each tracker is optional; only those present are reset.
        if (startTracker != null) startTracker.reset()
        val endTracker = trackers.endTracker
        if (endTracker != null) endTracker.reset()

        val listener = player.keyEventListener
        if (listener != null) {
        }
    }

    override fun onProgress(expiry: Long) {
    }
}
