/*
 * A confirmed single tap dismisses the overlay's top view and consumes the event while the overlay
 * shows; otherwise the tap is left unhandled.
 */
package android.core

import android.view.GestureDetector
import android.view.MotionEvent

class TapListener : GestureDetector.SimpleOnGestureListener() {
    override fun onSingleTapConfirmed(e:MotionEvent):Boolean {
        val overlay=OverlayState.instance
        if(overlay.isShowing){
            val view=overlay.getTopView()!!
            overlay.dismiss(view)
            return true
        }
        return false
    }
}
