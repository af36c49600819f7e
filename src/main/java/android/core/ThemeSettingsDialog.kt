/*
 * Presents a three-option theme picker as an alert dialog and passes the chosen index to the
 * settings screen. onCreateDialog builds a scrolling layout, and addRadioOptions fills it with
 * three radio buttons in one group. The index is the button's order, 0 to 2; it is read by
 * getSelectedIndex, set by selectIndex, and saved across recreation under STATE_KEY. Applying the
 * choice passes the index to the SettingsActivity, which stores it in AppSettings2, then dismisses
 * the dialog. Discarding only logs and dismisses.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import cz.syredex.view.settings.SettingsActivity

class ThemeSettingsDialog : BaseDialogFragment() {

    companion object {
        /**
         * Bundle key under which the checked option's index is saved and restored.
         */
        const val STATE_KEY = ""

        // Entry points for the dialog's button handlers
        @JvmStatic
        fun onPositiveClick(dialog: ThemeSettingsDialog) {
            dialog.applySelection()
        }

        @JvmStatic
        fun onNegativeClick(dialog: ThemeSettingsDialog) {
            dialog.discardSelection()
        }
    }

    /**
     * These are assigned only in addRadioOptions, so reading them before onCreateDialog has run
     * throws.
     */
    lateinit var radioFirst: RadioButton
    lateinit var radioSecond: RadioButton
    lateinit var radioThird: RadioButton

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.debug(Cursor.unscrambleText(""))
        val ctx = context

        val builder = AlertDialog.Builder(ctx)
            .setTitle(AppContext.instance.format2(StringDecryptorC.decrypt("")))

        // The nesting is root, then a scroll view, then a vertical column, because a ScrollView
        // holds a single child.
        val root = DialogStyler.createVerticalLayout(activity)
        val scroll = ScrollView(ctx)
        root.addView(scroll)
        val col = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        scroll.addView(col)

        addRadioOptions(col, savedInstanceState)

        builder.setView(root)
        builder.setPositiveButton(AppContext.instance.format2(Cursor.unscrambleText("")), null)
        builder.setNegativeButton(AppContext.instance.format2(StringDecryptorC.decrypt("")), null)

        val dialog = builder.create()
        // The show listener receives both the built dialog and this fragment.
        dialog.setOnShowListener(DialogShowListener(dialog, this))
        return dialog
    }

    fun addRadioOptions(parent: ViewGroup, savedInstanceState: Bundle?) {
        val ctx = context
        val radioGroup = RadioGroup(ctx)

        DialogStyler.createLabel(radioGroup, Cursor.unscrambleText(""))

        radioFirst = RadioButton(ctx).apply {
            text = AppContext.instance.format2(StringDecryptorC.decrypt(""))
            setTextAppearance(ctx, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(radioFirst)

        radioSecond = RadioButton(ctx).apply {
            text = AppContext.instance.format2(Cursor.unscrambleText(""))
            setTextAppearance(ctx, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(radioSecond)

        radioThird = RadioButton(ctx).apply {
            text = AppContext.instance.format2(StringDecryptorC.decrypt(""))
            setTextAppearance(ctx, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(radioThird)

        parent.addView(radioGroup)

        // On recreation, the saved index is restored; on a fresh dialog, the third option is
        // checked. A saved -1 leaves nothing checked.
        if (savedInstanceState != null) {
            selectIndex(savedInstanceState.getInt(STATE_KEY))
        } else {
            selectIndex(2)
        }
    }

    private fun applySelection() {
        Logger.debug(Cursor.unscrambleText(""))
        // If the host is not a SettingsActivity, the cast throws. If there is no host, nothing is
        // stored, but the dialog is still dismissed.
        val activity = getActivity() as SettingsActivity?
        activity?.setThemeIndex(getSelectedIndex())
        dismissSafely()
    }

    // the button handlers' names: positive confirms, negative and cancel discard
    fun confirmSelection() = applySelection()

    fun onConfirm() = discardSelection()

    fun cancelSelection() = discardSelection()

    override fun createContentView(): View? = null

    private fun discardSelection() {
        Logger.debug(StringDecryptorC.decrypt(""))
        dismissSafely()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written before super so that the index is in the bundle that gets persisted.
        outState.putInt(STATE_KEY, getSelectedIndex())
        super.onSaveInstanceState(outState)
    }

    /**
     * The first checked button in order wins; -1 means none is checked.
     */
    private fun getSelectedIndex(): Int = when {
        radioFirst.isChecked -> 0
        radioSecond.isChecked -> 1
        radioThird.isChecked -> 2
        else -> -1
    }

    /**
     * Any index outside 0 to 2 changes nothing.
     */
    private fun selectIndex(idx: Int) {
        when (idx) {
            0 -> radioFirst.isChecked = true
            1 -> radioSecond.isChecked = true
            2 -> radioThird.isChecked = true
        }
    }
}

/** The settings screen keeps the theme the dialog picked. */
private fun SettingsActivity.setThemeIndex(index: Int) = AppSettings2.instance.setThemeIndex(index)
