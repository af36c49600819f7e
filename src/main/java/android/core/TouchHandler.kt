package android.core

import android.view.MotionEvent

/** Takes the taps on a display line ([MeasuredLayout.touchListener]) before the line handles them itself. */
fun interface TouchHandler {
    /** Whether the tap was handled. */
    fun onTouch(event: MotionEvent): Boolean

    companion object {
        /**
         * Puts the calculator screen's handler on its expression line: a tap on the line gives the key click the
         * keys give, and the line then handles the tap itself.
         */
        @JvmStatic
        fun install(screen: CalculatorView) {
            val line = screen.displayView.tapeView ?: return
            line.touchListener = TouchHandler { event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    screen.playSoundEffect(android.view.SoundEffectConstants.CLICK)
                }
                false
            }
        }
    }
}
