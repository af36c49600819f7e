package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import cz.syredex.view.upgrade.UpgradeActivity

/**
 * The notice that a key's operator is open only in the full version, with the way to the upgrade; the main menu
 * (MainMenuPresenter.onToggleOption) and a keypad key (VibratingView.performAction, as `ActionDialog`) show it.
 */
class OperatorDialog : SafeDialogFragment() {

    private var operator: Operator? = null

    fun setOperator(operator: Operator?) {
        this.operator = operator
    }

    /** [setOperator] as the keypad names it. */
    fun setAction(operator: Operator?) = setOperator(operator)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val texts = LocaleText.instance
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(texts.format2(""))
        builder.setMessage(texts.format2(""))
        builder.setPositiveButton(texts.format2("")) { _, _ -> UpgradeActivity.show(texts.format2(""), texts.format2(""), true) }
        builder.setNegativeButton(texts.format2(""), null)
        return builder.create()
    }
}
