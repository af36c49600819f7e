/*
 * Touch listener that drives a key's press: it picks the operator (selectedType while the owning
 * controller's refresh() is true, else itemType) and ignores the touch unless the key is
 * DEFAULT-styled or the controller accepts that operator. Down gives feedback and locks the key;
 * up runs the press runnable if locked, while cancel only unlocks. Either ending removes pending
 * callbacks and drops the handler.
 */
package android.core

import android.view.MotionEvent
import android.view.View

class ViewPressTouchListener(private val vibratingView: VibratingView) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Throws when no owning controller is found for the key.
        val owner: ControllerApi =
            DensityScaler.findStateOwner(vibratingView)!!

        val operator: Operator?
        if (owner.refresh()) operator = vibratingView.selectedType
        else operator = vibratingView.itemType

        if (!((vibratingView.style === ColorScheme.DEFAULT)) && !owner.supports(operator)) return false


        if (event.action == MotionEvent.ACTION_DOWN) {
            vibratingView.refreshFeedback(owner.refresh())
            vibratingView.locked = true
        }

        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            if (vibratingView.locked) {
                if (event.action == MotionEvent.ACTION_UP) {
                    vibratingView.pressRunnable!!.run()
                } else {
                    vibratingView.locked = false
                }
            }

            if (!(vibratingView.handler == null)) {
                vibratingView.handler!!
                    .removeCallbacks(vibratingView.pressRunnable!!)
                vibratingView.handler = null
            }
        }

        vibratingView.invalidate()
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false
    }
}

/** Whether the editor takes the key's operator now ([ControllerApi.accepts]). */
private fun ControllerApi.supports(operator: Operator?): Boolean = accepts(operator)
