package android.core

import android.view.View

/** Leitet Klicks an den Dialog weiter. */
internal class ButtonClickListener(private val dialog: CheckboxConfirmDialog) :
    View.OnClickListener {
    override fun onClick(v: View) {
        CheckboxConfirmDialog.resetAndDismiss(dialog)
    }
}
