/*
 * Handles load results for a PlayerController. A failure is forwarded with the content and message
 * to the controller's listener, which must be non-null. A success logs ErrorCode.COMPANION and
 * retries through reload while attempts remain. Progress goes to the controller's log.
 */
package com.melnoto.sdk.tracking

import com.melnoto.sdk.playback.PlayerInfo
import com.melnoto.sdk.errors.ErrorCode
import com.melnoto.sdk.logging.d
import com.melnoto.sdk.media.TypedContent
import java.util.Locale

internal class VastLoadListener(private val controller: PlayerController,
                                private val adContext: TypedContent) : LoadCallback {

    override fun onLoadFailed(error: String) {
        controller.listener!!.onEvent(controller.adContext, adContext, error)
    }

    override fun onLoaded(info: PlayerInfo) {
        ErrorLogger.instance.logError(ErrorCode.COMPANION)
        // The count is decremented before the check. Starting at 2, success reloads at 1 and again
        // at 0, and at -1 the listener gets null content and error.
        if (--controller.remainingAttempts >= 0) {
            controller.reload()
        } else {
            controller.listener!!.onEvent(controller.adContext, null, null)
        }
    }

    override fun onProgress(progress: Double) {
        // Progress is a fraction, so 0.5 logs "Loaded: 50.00%".
        controller.logSource.d { String.format(Locale.US, "Loaded: %.2f%%", progress * 100) }
    }
}
