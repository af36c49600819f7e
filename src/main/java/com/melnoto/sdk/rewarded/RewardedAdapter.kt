/*
 * Relays each video playback callback to the replaceable videoListener, dropping it while that is
 * null. Separately, it reports rewarded load failures to the loadListener given at construction.
 */
package com.melnoto.sdk.rewarded

import android.content.Context
import com.melnoto.sdk.RewardedLoadListener
import com.melnoto.sdk.error.ErrorCode
import com.melnoto.sdk.error.SdkException
import com.melnoto.sdk.logging.LogSource
import com.melnoto.sdk.logging.Logger
import com.melnoto.sdk.video.VideoAdListener
import com.melnoto.sdk.adstate.RewardedAdState

class RewardedAdapter(
    private val context: Context,
    private val loadListener: RewardedLoadListener
) : VideoAdListener {
    /**
     * Supplies the companion tag to each Logger call below.
     */
    private val logTag = LogSource { tag }
    var videoListener: VideoAdListener? = null
    var ad: RewardedAdState? = null
    var ready = false
    internal var lastEventTime: Long = -1

    override fun onVideoFinished() {
        videoListener?.onVideoFinished()
    }

    override fun onVideoStarted() {
        videoListener?.onVideoStarted()
    }

    override fun onVideoSkipped() {
        videoListener?.onVideoSkipped()
    }

    override fun onVideoDismissed(watched: Int) {
        videoListener?.onVideoDismissed(watched)
    }

    /**
     * NO_FILL is logged as a warning and any other code as an error; either way the failure is
     * then passed once to loadListener.
     */
    internal fun handleLoadError(exception: SdkException) {
        if (exception.errorCode == ErrorCode.NO_FILL) {
            Logger.w(logTag) {
                "Error: ${exception.message}"
            }
        } else {
            Logger.e(logTag) {
                "Error: ${exception.message}"
            }
        }
        loadListener.onRewardedLoadFailed(exception)
    }

    companion object {
        const val tag = "ExampleRewardedAd"
    }
}
