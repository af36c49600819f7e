/*
 * Runs once the dialog is shown, binding its positive and negative buttons to handlers for the
 * presenter and tinting the dialog background.
 */
package android.core

import android.app.AlertDialog
import android.content.DialogInterface

class DialogShowListener4(private val presenter: CheckboxConfirmDialog?, private val dialog: AlertDialog) : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(ButtonClickListener(presenter!!))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(ClickHandler(presenter!!))
        DialogHelper.tintDialogBackground(dialog)
    }
}
