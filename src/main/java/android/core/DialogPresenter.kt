/*
 * Shows an ActionOverlayView inside a QuickTourDialog on the current activity, and silently skips
 * it when that activity should not host a dialog.
 */
package android.core

import androidx.fragment.app.FragmentActivity

import cz.syredex.CalculatorActivity

class DialogPresenter {
    fun showDialog(overlay: ActionOverlayView, onDismiss: (() -> Unit)?) {
        // Throws if no current activity is set.
        val activity: FragmentActivity = ScreenUtils.currentActivity!!

        if (activity is CalculatorActivity) {
            // A CalculatorActivity must be in the foreground and not busy; other activities skip
            // this check.
            if (!activity.isInForeground() || activity.isBusy())
                return
        }

        if (activity.isFinishing) return

        val dialog = QuickTourDialog(activity, onDismiss)
        dialog.setContentView(overlay)
        // Links the overlay to its dialog before showing.
        overlay.dialog = dialog
        dialog.show()
    }
}
