/*
 * Shows one shared Receiver on the target view's root overlay and drives it with a
 * RepeatingTicker. Both methods guard the static Receiver fields with Receiver.lock.
 */
package android.core

import android.content.Context
import android.view.View

class OverlayController {

    fun showOverlay(context: Context, hintOwner: HintOwner?, targetView: View, x: Int, y: Int) {
        val screenUtils = ScreenUtils
        // The theme colour is read before the lock is taken and throws if the style or value is
        // missing.
        val scaleStyle = screenUtils.getScaleStyle(Theme.CURRENT)!!
        val color = scaleStyle.getInteger("")!!
        synchronized(Receiver.lock) {
            // Only one overlay can exist at a time; a second call while one is active does
            // nothing.
            if (Receiver.instance != null) return
            val activity = screenUtils.currentActivity
            // Nothing is attached to an activity that is missing or finishing.
            if (activity == null || activity.isFinishing) return
            val rootView = targetView.rootView!!
            Receiver.instance = Receiver(context, hintOwner, rootView)
            // Converts the view-relative x and y into root-view coordinates before positioning.
            val relativePosition = screenUtils.getRelativePosition(targetView, rootView, x, y)
            Receiver.instance!!.setPosition(targetView, relativePosition.x, relativePosition.y)
            Receiver.instance!!.setColor(color)
            rootView.overlay.add(Receiver.instance!!)
            // The ticker's period is two receiver cycles.
            val periodMs = Receiver.CYCLE_LENGTH * 2
            val setter = ReceiverSetter(Receiver.instance!!)
            val invoker = ReceiverInvoker(Receiver.instance!!)
            val callAdapter = ReceiverCallAdapter(Receiver.instance!!)
            Receiver.pendingCallback = RepeatingTicker(800, periodMs, 15, setter, invoker, callAdapter)
            Receiver.pendingCallback!!.start()
            Unit
        }
    }

    fun hideOverlay(hintOwner: HintOwner?) {
        synchronized(Receiver.lock) {
            if (Receiver.instance == null) return
            if (Receiver.pendingCallback == null) return
            // A null owner hides any overlay; otherwise the current overlay must belong to that
            // exact owner.
            if (hintOwner != null && !(Receiver.instance!!.hintOwner === hintOwner)) return
            // Only interrupts the ticker; the Receiver fields are not cleared here.
            Receiver.pendingCallback!!.interrupt()
            Unit
        }
    }
}
