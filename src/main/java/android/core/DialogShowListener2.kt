/*
 * Replaces both button handlers once the dialog is shown, since AlertDialog creates its buttons
 * only then. Setting the listeners directly replaces the default handling, which would dismiss the
 * dialog on click. It then tints the dialog background.
 */
package android.core

import android.app.AlertDialog
import android.content.DialogInterface

internal class DialogShowListener2(
    private val dialog: AlertDialog,
    private val callback: DialogController
) : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface) {
        val positive = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        positive.setOnClickListener { DialogController.onPositiveClick(callback) }
        val negativeBtn = this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        negativeBtn.setOnClickListener(DelegatingClickListener(callback))
        DialogStyler.tintDialogBackground(this.dialog)
    }
}
