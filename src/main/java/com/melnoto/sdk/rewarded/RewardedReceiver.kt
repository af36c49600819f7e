/*
 * Receives rewarded ad broadcasts and keeps only those stamped with this instance's random
 * broadcastId, and only while it is not released and has a controller. It maps the intent action
 * to an AdEvent and applies that event to the controller's primary and secondary states. Each
 * state flag makes its branch's tracking and callbacks run once: open, click and reward on the
 * primary state, end card shows and clicks on the secondary. Video start, skip, finish and dismiss
 * go straight to the handler.
 */
package com.melnoto.sdk.rewarded

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.melnoto.sdk.error.ErrorCode
import com.melnoto.sdk.error.SdkException
import com.melnoto.sdk.log.Logger
import com.melnoto.sdk.controller.RewardedAdHandler
import com.melnoto.sdk.core.BroadcastHub
import java.util.Random

class RewardedReceiver(context: Context) : BroadcastReceiver() {
    var controller: RewardedAdHandler? = null
    /**
     * Every instance draws its own id, so each receiver ignores broadcasts sent with another
     * receiver's id.
     */
    val broadcastId: Long = Random().nextLong()
    val hub: BroadcastHub? = BroadcastHub.getInstance(context)
    /**
     * Once true, every broadcast is ignored.
     */
    var released = false
    val filter: IntentFilter
    override fun onReceive(context: Context, intent: Intent) {
        // An intent without the id extra reads as -1, so it is rejected unless broadcastId itself
        // is -1.
        if (released || controller == null || broadcastId != intent.getLongExtra(
                "rtbsdk_rewarded_broadcastId",
                -1
            )
        ) {
            return
        }
        val handler = controller
        val event = AdEvent[intent.action]
        val extras = intent.extras
        // the handler must still be attached to a receiver
        handler!!.receiver!!
        // A handler without a receiver throws NullPointerException out of onReceive here instead
        // of returning quietly.
        val primaryState = handler.primaryState
        val secondaryState = handler.secondaryState
        // No event of any kind is handled without a primary state, not even video or end card
        // events.
        if (primaryState == null) {
            return
        }
        when (event) {
            AdEvent.OPEN -> {
                // isOpened makes OPEN one-shot, so repeated open broadcasts neither re-track nor
                // call the listener again.
                if (primaryState.isDestroyed || primaryState.isOpened) {
                    return
                }
                val adTracker = primaryState.trackingGroup
                // The tracker's own flag also guards the impression, in case it was already
                // tracked through another path.
                if (!adTracker!!.tracked) {
                    adTracker.trackImpression()
                }
                val adapter = primaryState.adapter
                // When the adapter has no context, the open callback is skipped but the state is
                // still marked opened.
                if (adapter.context != null) {
                    adapter.loadListener.onRewardedOpened()
                }
                primaryState.isOpened = true
            }
            AdEvent.CLICK -> {
                if (primaryState.isDestroyed || primaryState.isClicked) {
                    return
                }
                val adTracker2 = primaryState.trackingGroup
                if (!adTracker2!!.clickTracked) {
                    adTracker2.trackClick()
                }
                primaryState.adapter.loadListener.onRewardedClick()
                primaryState.isClicked = true
            }
            AdEvent.CLOSE -> {
                // CLOSE has no once-flag, so every close broadcast reaches onRewardedClosed.
                if (primaryState.isDestroyed) {
                    return
                }
                primaryState.adapter.loadListener.onRewardedClosed()
            }
            // Video start and skip go to the handler even when the primary state is destroyed.
            AdEvent.VIDEO_START -> handler.onVideoStarted()
            AdEvent.VIDEO_SKIP -> handler.onVideoSkipped()
            AdEvent.VIDEO_FINISH -> {
                // onReward fires at most once per state, yet onVideoFinished runs on every finish
                // broadcast.
                if (!primaryState.isDestroyed && !primaryState.isRewarded) {
                    val adapter3 = primaryState.adapter
                    adapter3.loadListener.onReward()
                    primaryState.isRewarded = true
                }
                handler.onVideoFinished()
            }
            // Progress defaults to -1 both when the extra is missing and when the intent has no
            // extras.
            AdEvent.VIDEO_DISMISS -> if (extras != null) {
                handler.onVideoDismissed(
                    extras.getInt(
                        "rtbsdk_video_progress",
                        -1
                    )
                )
            } else {
                handler.onVideoDismissed(-1)
            }
            AdEvent.ERROR -> {
                if (primaryState.isDestroyed) {
                    return
                }
                Logger.e(primaryState.logSource, "Rewarded error")
                val adapter2 = primaryState.adapter
                // The error is reported through the adapter's load-error path as a rendering
                // error; it has no once-flag.
                adapter2.handleLoadError(SdkException(ErrorCode.ERROR_RENDERING_REWARDED))
            }
            AdEvent.CUSTOM_END_CARD_SHOW -> {
                // Custom end card events only set flags and track nothing.
                if (secondaryState != null && !secondaryState.isDestroyed && !secondaryState.isCustomEndCardShown) {
                    secondaryState.isCustomEndCardShown = true
                }
            }
            AdEvent.CUSTOM_END_CARD_CLICK -> {
                if (secondaryState != null && !secondaryState.isDestroyed && !secondaryState.isCustomEndCardClicked) {
                    secondaryState.isCustomEndCardClicked = true
                }
            }
            AdEvent.DEFAULT_END_CARD_SHOW -> {
                if (secondaryState != null && !secondaryState.isDestroyed && !secondaryState.isDefaultEndCardShown) {
                    // Default end card events track on endCardTrackingGroup, apart from the
                    // primary state's trackingGroup.
                    val adTrackerDefaultEndCard = secondaryState.endCardTrackingGroup
                    if (!adTrackerDefaultEndCard.tracked) {
                        adTrackerDefaultEndCard.trackImpression()
                    }
                    secondaryState.isDefaultEndCardShown = true
                }
            }
            AdEvent.DEFAULT_END_CARD_CLICK -> {
                if (secondaryState != null && !secondaryState.isDestroyed && !secondaryState.isDefaultEndCardClicked) {
                    val adTrackerDefaultEndCard2 = secondaryState.endCardTrackingGroup
                    if (!adTrackerDefaultEndCard2.clickTracked) {
                        adTrackerDefaultEndCard2.trackClick()
                    }
                    secondaryState.isDefaultEndCardClicked = true
                }
            }
            else -> {}
        }
    }

    init {
        // The filter collects the actions the receiver is meant to be registered for.
        filter = IntentFilter()
        filter.addAction("com.melnoto.sdk.rewarded.open")
        filter.addAction("com.melnoto.sdk.rewarded.click")
        filter.addAction("com.melnoto.sdk.rewarded.close")
        filter.addAction("com.melnoto.sdk.rewarded.video_start")
        filter.addAction("com.melnoto.sdk.rewarded.video_skip")
        filter.addAction("com.melnoto.sdk.rewarded.video_finish")
        filter.addAction("com.melnoto.sdk.rewarded.video_dismiss")
        filter.addAction("com.melnoto.sdk.rewarded.video_error")
        filter.addAction("com.melnoto.sdk.rewarded.custom_end_card_show")
        filter.addAction("com.melnoto.sdk.rewarded.custom_end_card_click")
        filter.addAction("com.melnoto.sdk.rewarded.default_end_card_show")
        filter.addAction("com.melnoto.sdk.rewarded.default_end_card_click")
        filter.addAction("com.melnoto.sdk.interstitial.end_card_load_success")
        filter.addAction("com.melnoto.sdk.interstitial.end_card_load_failure")
        filter.addAction("com.melnoto.sdk.rewarded.error")
    }
}
