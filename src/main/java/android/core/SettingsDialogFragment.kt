/*
 * Builds a dialog that cannot be cancelled, offering a two-way radio choice between two text
 * blocks. The radios are created disabled. The show listener enables them and stores the positive
 * button in a disabled state, so that button can only be used after a radio is picked and
 * selectOnRadio or selectOffRadio runs. Those helpers do nothing until both radios and
 * positiveButton are set. Pressing the positive button stores whether the on radio is checked,
 * marks the shared state dirty, logs the choice, dismisses the dialog and then applies flags.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

class SettingsDialogFragment : BaseDialogFragment() {

    /**
     * Both radios are created in onCreateDialog and stay null before it runs, which is why the
     * companion helpers null-check them.
     */
    var offRadio: RadioButton? = null
    var onRadio: RadioButton? = null
    /**
     * Assigned only in the show listener, so a radio callback that fires before the dialog is
     * shown finds it null and is ignored.
     */
    var positiveButton: Button? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context)
        val appContext = AppContext.instance
        builder.setTitle(appContext.format2(UiStrings.decode("")))
        val dialogContainer: ViewGroup = DialogContainer(context)

        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val densityScaler = DensityScaler.instance
        // Padding of 15dp is converted to pixels and applied on the left, top and right, with no
        // bottom padding.
        val pad = densityScaler.dpToPx(15.0f).toInt()
        layout.setPadding(pad, pad, pad, 0)

        val activity = getActivity()

        val radioPadTop = densityScaler.dpToPx(15.0f).toInt()
        val itemPad = densityScaler.dpToPx(5.0f).toInt()

        val longText = TextView(activity)
        longText.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        longText.text = appContext.format2(ResourceStringsB.xorDecode(""))
        longText.setPadding(0, radioPadTop, 0, radioPadTop)
        layout.addView(longText)

        val radioGroup: ViewGroup = RadioGroup(activity)

        offRadio = RadioButton(activity)
        onRadio = RadioButton(activity)

        val radioGroupHelper = RadioGroupHelper.instance
        radioGroupHelper.addLabeledRadio(
            activity, radioGroup, offRadio!!,
            UiStrings.decode(""), ResourceStringsB.xorDecode("")
        ) { selectOffRadio(this) }

        // Radios stay disabled until the dialog is shown
        offRadio!!.isEnabled = false
        // getChildAt returns null for an index outside the group, so the safe call skips the
        // padding when the group holds fewer children.
        val offRadioRow = radioGroup.getChildAt(1)
        // The top gains 5dp and the bottom gains 15dp, which separates this row from the option
        // that follows.
        offRadioRow?.setPadding(
            offRadioRow.paddingLeft,
            offRadioRow.paddingTop + itemPad,
            offRadioRow.paddingRight,
            offRadioRow.paddingBottom + radioPadTop
        )

        radioGroupHelper.addLabeledRadio(
            activity, radioGroup, onRadio!!,
            UiStrings.decode(""), ResourceStringsB.xorDecode("")
        ) { selectOnRadio(this) }

        onRadio!!.isEnabled = false
        // Unlike index 1, this row gets only extra top padding, so its bottom keeps its existing
        // padding.
        val onRadioRow = radioGroup.getChildAt(3)
        onRadioRow?.setPadding(
            onRadioRow.paddingLeft,
            onRadioRow.paddingTop + itemPad,
            onRadioRow.paddingRight,
            onRadioRow.paddingBottom
        )

        layout.addView(radioGroup)

        val bottomNote = TextView(activity)
        bottomNote.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        bottomNote.text = appContext.format2(UiStrings.decode(""))
        bottomNote.setPadding(0, radioPadTop, 0, radioPadTop)
        layout.addView(bottomNote)

        dialogContainer.addView(layout)
        builder.setView(dialogContainer)

        builder.setPositiveButton(appContext.format2(ResourceStringsB.xorDecode("")),
            DialogInterface.OnClickListener { dialog, which ->

                val enableFlag = onRadio!!.isChecked
                AppContainer.instance.setChoice(enableFlag)

                Logger.log("" + (if (enableFlag) UiStrings.decode("") else ResourceStringsB.xorDecode("")))

                val locator = ServiceLocator.instance
                // The dirty flag is set before applyFlags runs at the end of this handler.
                locator.state!!.isDirty = true

                FeatureToggles.logBooleanEvent(enableFlag)

                // The dialog is dismissed first, and the flags are applied afterwards on the same
                // state object.
                dismissSafely()
                locator.state!!.applyFlags(false, false, true, false)
            })

        val dialog = builder.create()
        dialog.setOnShowListener(DialogInterface.OnShowListener { dialogInterface ->
            DialogStyler.instance.tintDialogBackground(dialog)
            positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            // The button stays disabled until one of the select helpers enables it.
            positiveButton!!.isEnabled = false
            offRadio!!.isEnabled = true
            onRadio!!.isEnabled = true
        })

        // These three calls together stop both outside taps and the back key from closing the
        // dialog, so the positive button is the only way out.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        isCancelable = false

        return dialog
    }

    /**
     * No separate content view is supplied, because the whole UI comes from onCreateDialog.
     */
    override fun createContentView(): android.view.View? = null

    /** Shows the dialog (the form its launcher calls). */
    fun open(tag: String?): Boolean = showSafely(tag)

    companion object {
        // Checks one radio, unchecks the other and enables the confirm button, but only when all
        // three views exist.
        private fun selectOnRadio(fragment: SettingsDialogFragment) {
            if (fragment.onRadio != null && fragment.offRadio != null && fragment.positiveButton != null) {
                fragment.onRadio!!.isChecked = true
                fragment.offRadio!!.isChecked = false
                fragment.positiveButton!!.isEnabled = true
            }
        }

        private fun selectOffRadio(fragment: SettingsDialogFragment) {
            if (fragment.onRadio != null && fragment.offRadio != null && fragment.positiveButton != null) {
                fragment.offRadio!!.isChecked = true
                fragment.onRadio!!.isChecked = false
                fragment.positiveButton!!.isEnabled = true
            }
        }
    }
}
