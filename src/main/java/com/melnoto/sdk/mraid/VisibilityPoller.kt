/*
 * Measures on a fixed timer what percentage of the CloseControl is on screen, and calls the
 * callback with the new value only when it differs from the last one. The handler runs on the
 * looper of the constructing thread, or on the main looper if that thread has none.
 */
package com.melnoto.sdk.mraid

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View

class VisibilityPoller(private val callback: (Int) -> Unit, internal var view: CloseControl) {
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private var lastPercent = 0
    private val pollTickTime = 250L
    private val pollTask =  Runnable { tick(this) }

    init {
        // Polling starts on construction and tick reposts it every 250 ms. It stops while the view
        // is detached from its window and starts again when the view is reattached.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Removing first keeps a single polling chain if the view reattaches while a tick
                // is still queued.
                handler.removeCallbacks(pollTask)
                handler.postDelayed(pollTask, pollTickTime)
            }

            override fun onViewDetachedFromWindow(v: View) {
                handler.removeCallbacks(pollTask)
            }
        })
        handler.postDelayed(pollTask, pollTickTime)
    }

    private fun getVisiblePercent(): Int {
        val hitRect = Rect()
        if (view != null && view.visibility == View.VISIBLE) {
            if(view.getGlobalVisibleRect(hitRect)){
                // Areas use Long so large views cannot overflow the product. For example, a
                // 200x100 view with a 200x50 visible rect gives 100*10000/20000 = 50. The division
                // truncates toward zero.
                val visibleArea: Long = hitRect.height().toLong() * hitRect.width()
                val totalArea: Long = view.height.toLong() * view.width
                // A zero-size view would divide by zero, so it reports 0.
                if(totalArea <= 0)
                    return 0
                return (100 * visibleArea / totalArea).toInt()
            }
        }
        // Hidden, gone or fully off-screen views count as 0 percent.
        return 0
    }

    companion object {
        private fun tick(poller: VisibilityPoller) {
            val percent = poller.getVisiblePercent()
            // lastPercent starts at 0, so the first callback comes only once some part of the view
            // is visible.
            if (poller.lastPercent != percent) {
                poller.lastPercent = percent
                poller.callback(percent)
            }
            // The tick is rescheduled every time, whether or not the value changed.
            poller.handler.postDelayed(poller.pollTask, poller.pollTickTime)
        }
    }
}
