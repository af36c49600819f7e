/*
 * Wires an AlertDialog's buttons once it is shown: positive (-1) calls confirmSelection and
 * negative (-2) calls onConfirm on the given ThemeSettingsDialog. DialogStyler then tints the
 * dialog's background.
 */
package android.core

import android.app.AlertDialog
import android.content.DialogInterface

internal class DialogShowListener(
        private val dialog: AlertDialog,
        dialog2: ThemeSettingsDialog
) : DialogInterface.OnShowListener {
    private val onConfirm = dialog2

    override fun onShow(dialogInterface: DialogInterface) {
        val onConfirm = onConfirm
        this.dialog.getButton(-1).setOnClickListener { onConfirm.confirmSelection() }
        val onConfirm2 = onConfirm
        this.dialog.getButton(-2).setOnClickListener { onConfirm2.onConfirm() }
        DialogStyler.instance.tintDialogBackground(this.dialog)
    }
}
