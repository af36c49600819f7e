package android.core

import android.transition.TransitionManager

/**
 * Runs after the calculator screen ([CalculatorView.schedulePostLaunch]) came up in its expanded form: lays the
 * display and the keypad out again for the sizes they now have, with a layout transition when [animate] is set.
 */
class DialogCoordinator(private val view: CalculatorView, private val animate: Boolean) : Runnable {
    override fun run() {
        if (animate) {
            TransitionManager.beginDelayedTransition(view)
        }
        view.applyConstraints()
        view.requestLayout()
    }
}
