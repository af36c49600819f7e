/*
 * A ScrollView that passes every intercepted touch to a gesture detector, so flings can be handed
 * to CalculatorView while normal scrolling still works. setUp runs from init, so gestureDetector
 * is set before any touch arrives. Of the listener callbacks here, only onFling can report a
 * handled gesture.
 */
package android.core

import android.app.Activity
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView
import androidx.core.view.GestureDetectorCompat

internal class GestureScrollView(context: Context) : ScrollView(context), GestureDetector.OnGestureListener {
    var gestureDetector: GestureDetectorCompat? = null

    init{
        setUp(context)
    }

    fun setUp(context: Context) {
        setSmoothScrollingEnabled(true)
        // Returning false leaves each touch unconsumed, so the ScrollView's own handling still
        // runs.
        setOnTouchListener(OnTouchListener(fun(view: View, motionEvent: MotionEvent): Boolean {
            return false
        }))
        gestureDetector = GestureDetectorCompat(context, this)
    }

    // Scrolls to the bottom after a short delay and gives the focus back to the view that had it.
    fun setupListeners(){
        postDelayed({
            val activity: Activity = ActivityUtils.getCurrentActivity()!!
            // fullScroll can move focus to the bottom child, so the focused view is captured first
            // and restored afterward.
            val currentFocus = activity.currentFocus
            fullScroll(View.FOCUS_DOWN)
            currentFocus?.requestFocus()
        }, 50)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The event is taken from the children only when the detector reports it handled, which
        // means a fling that handleFling accepted.
        return if (gestureDetector!!.onTouchEvent(ev)) {
            true
        } else super.onInterceptTouchEvent(ev)
    }

    override fun onDown(motionEvent: MotionEvent): Boolean {
        return false
    }

    override fun onShowPress(motionEvent: MotionEvent) {

    }

    override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
        return false
    }

    override fun onScroll(
        motionEvent: MotionEvent?,
        motionEvent1: MotionEvent,
        v: Float,
        v1: Float
    ): Boolean {
        return false
    }

    override fun onLongPress(motionEvent: MotionEvent) {

    }

    override fun onFling(
        motionEvent: MotionEvent?,
        motionEvent1: MotionEvent,
        v: Float,
        v1: Float
    ): Boolean {
        return CalculatorView.Companion.handleFling(motionEvent, motionEvent1)
    }
}
