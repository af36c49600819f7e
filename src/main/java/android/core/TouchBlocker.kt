package android.core

import android.view.MotionEvent
import android.view.View

/** Takes every touch on its view, so that nothing under the view (a list row's action bar) receives it. */
class TouchBlocker : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean = true
}
