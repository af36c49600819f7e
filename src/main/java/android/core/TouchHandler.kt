package android.core

import android.view.MotionEvent

/** Takes the taps on a display line ([MeasuredLayout.touchListener]) before the line handles them itself. */
fun interface TouchHandler {
    /** Whether the tap was handled. */
    fun onTouch(event: MotionEvent): Boolean
}
