package android.core

import android.view.MotionEvent
import android.view.View

/**
 * This class is used to listen touches on scroll-view and enable scroll bar
 * visibility when touch is made.
 */
class ScrollBarTouchListener(private val scrollView: ResultListView) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        scrollView.setVerticalScrollBarEnabled(true)
        return false
    }
}
