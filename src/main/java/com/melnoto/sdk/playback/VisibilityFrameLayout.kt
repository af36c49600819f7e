/*
 * Frame layout that reports its visibility to one listener and filters touch input through a
 * gesture detector. It records each visibility change, reports INVISIBLE on detach, and replays
 * the current value to a newly set listener. Events the detector handles are turned into
 * ACTION_CANCEL before FrameLayout processes them.
 */
package com.melnoto.sdk.playback

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.melnoto.sdk.internal.vast.rewarded.activity.VastRewardedActivity

internal class VisibilityFrameLayout(
    activity: VastRewardedActivity?
) : FrameLayout(activity!!) {

    /**
     * Starts at 0, which is View.VISIBLE, until the first visibility change arrives.
     */
    private var visibility = 0
    private var visibilityListener: VisibilityListener? = null
    private val detector = GestureDetector(context, TouchGestureListener())

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        visibilityListener?.onVisibility(INVISIBLE)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (detector.onTouchEvent(event)) {
            // When the detector handles the event, the view's own handling sees a cancel instead
            // of the original action.
            event.action = MotionEvent.ACTION_CANCEL
        }
        return super.onTouchEvent(event)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        this.visibility = visibility
        visibilityListener?.onVisibility(visibility)
    }

    fun setVisibilityListener(listener: VisibilityListener?) {
        // A null argument is ignored and the previous listener stays; a new listener immediately
        // receives the current visibility.
        if (listener != null) {
            visibilityListener = listener
            visibilityListener?.onVisibility(visibility)
        }
    }
}
