/*
 * Detects a mostly vertical downward swipe between two motion events and marks the shared
 * controller busy when it finds one.
 */
package android.core

import android.view.MotionEvent

class SwipeGestureDetector {
    fun isSwipeDown(moveEvent: MotionEvent?, upEvent: MotionEvent?): Boolean {
        if (moveEvent == null || upEvent == null) {
            return false
        }
        val startX = moveEvent.x
        val startY = moveEvent.y
        val endX = upEvent.x
        val endY = upEvent.y
        // Deltas are converted to dp and truncated to whole numbers before the checks.
        val deltaY = ScreenUtils.instance.pxToDp(endY - startY).toInt()
        val deltaX = ScreenUtils.instance.pxToDp(endX - startX).toInt()

        // A swipe needs more than 100 dp down and a sideways drift under 0.3 of that; e.g. 200 dp
        // down allows |dx| up to 59.
        if (deltaY > 100) {
            if (kotlin.math.abs(deltaX) < 0.3f * deltaY) {
                BaseController.instance!!.isBusy = true
                return true
            }
        }
        return false
    }
}

