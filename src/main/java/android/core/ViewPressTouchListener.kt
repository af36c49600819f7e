package android.core

import android.view.MotionEvent
import android.view.View

class ViewPressTouchListener(private val vibratingView: VibratingView) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val owner: ControllerApi =
            DensityScaler.findStateOwner(vibratingView)!!

        val operator: Operator?
        if (owner.refresh()) operator = vibratingView.getSelectedType()
        else operator = vibratingView.getItemType()

        if (!((vibratingView.mode === ColorScheme.DEFAULT)) && !owner.supports(operator)) return false


        if (event.action == MotionEvent.ACTION_DOWN) {
            VibratingView.applyState(vibratingView, owner.refresh())
            vibratingView.setLocked(true)
        }

        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            if (vibratingView.isLocked()) {
                if (event.action == MotionEvent.ACTION_UP) {
                    VibratingView.getPressRunnable(vibratingView)!!.run()
                } else {
                    vibratingView.setLocked(false)
                }
            }

            if (!(VibratingView.getHandler(vibratingView) == null)) {
                VibratingView.getHandler(vibratingView)!!
                    .removeCallbacks(VibratingView.getPressRunnable(vibratingView)!!)
                VibratingView.setHandler(vibratingView, null)
            }
        }

        vibratingView.invalidate()
        return false
    }
}
