/*
 * Builds a dialog that cannot be cancelled, with a title, a padded message and two buttons. The
 * positive button dismisses it and starts a new StepNavigator. The negative button only dismisses
 * it. Back and outside touches are blocked, so only the buttons close it.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout

class ConfirmDialogFragment : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(context)
        val loc = AppContext
        dialog.setTitle(loc.format2(StringDecoder2.decode(""), arrayOf<Any>()))
        val frame = DialogContainer(context)
        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        val ds = DensityScaler
        val padding = ds.dpToPx(15f).toInt()
        // The bottom padding is zero because the message view adds its own vertical padding below
        // the text.
        container.setPadding(padding, padding, padding, 0)
        val textPaddingV = ds.dpToPx(15f).toInt()
        val msgView = MessageView(activity, ColorScheme.DEFAULT)
        msgView.setText(loc.format2(Target.decodeString(""), arrayOf<Any>()))
        msgView.setPadding(0, textPaddingV, 0, textPaddingV)
        container.addView(msgView)
        frame.addView(container)
        dialog.setView(frame)
        dialog.setPositiveButton(loc.format2(StringDecoder2.decode(""), arrayOf<Any>())) { _, _ -> performReset() }
        dialog.setNegativeButton(loc.format2(Target.decodeString(""), arrayOf<Any>())) { _, _ -> dismiss() }
        val dlg = dialog.create()
        dlg.setCanceledOnTouchOutside(false)
        dlg.setCancelable(false)
        // The fragment's flag is turned off as well as the dialog's.
        setCancelable(false)
        return dlg
    }

    override fun createContentView(): android.view.View? = null

    private fun performReset() {
        // The dialog is dismissed before navigation starts.
        dismissSafely()
        StepNavigator().start()
    }

    companion object
}
