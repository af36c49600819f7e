package android.core

import android.app.AlertDialog
import android.content.DialogInterface

/**
 * Dialog OnShow listener (light-weight).
 *
 * 1. Attaches click handlers to the positive and negative buttons
 * 2. Tints the dialog
 */
class DialogShowListener3(
    private val dialog: AlertDialog,
    private val action: DialogAction
) : DialogInterface.OnShowListener {

    override fun onShow(dialogInterface: DialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            .setOnClickListener { DialogAction.perform(action) }

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            .setOnClickListener(ClickHandler2(action))

        DialogStyler.instance.tintDialogBackground(dialog)
    }
}
