/*
 * A ScrollView that passes each touch event to an optional TouchListener first. The normal scroll
 * handling still runs and decides the return value.
 */
package android.core

import android.content.Context
import android.view.MotionEvent
import android.widget.ScrollView

class TouchForwardingView(context: Context) : ScrollView(
    context
) {
    private var listener: TouchListener? = null
    fun setListener(listener: TouchListener?) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (listener != null) {
            listener?.onTouch(event)
        }
        return super.onTouchEvent(event)
    }
}
