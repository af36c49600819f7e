/*
 * Shows an alert dialog with three checkboxes for variables, functions and memories. On
 * confirmation it hands their states to the hosting MemoryActivity's confirmApplyFlags and then
 * dismisses. The button listeners are attached in the dialog's show listener rather than passed to
 * the builder, so a press runs this fragment's handlers and the dialog closes only through
 * dismissSafely. Checkbox states are saved under fixed keys and restored when the dialog is
 * recreated.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import cz.syredex.view.memory.MemoryActivity

class MemoryOptionsDialog : SafeDialogFragment() {

	private var variablesBox: CheckBox? = null
	private var functionsBox: CheckBox? = null
	private var memoriesBox: CheckBox? = null

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		Logger.console.log(StringDecoder.decode(""))

		val ctx = context
		val utils = ScreenUtils.instance
		utils.dpToPx(15f)

		val builder = AlertDialog.Builder(ctx)
		val locale = LocaleText.instance
		builder.setTitle(locale.format2(TextDecoder.decode(""), *emptyArray()))

		val helper = DialogHelper.instance
		val container = helper.createVerticalLayout(activity)

		val scrollView = ScrollView(ctx)
		container.addView(scrollView)

		val content = LinearLayout(ctx)
		content.orientation = LinearLayout.VERTICAL
		helper.createLabel(content, StringDecoder.decode(""))

		variablesBox = CheckBox(ctx).also {
			it.text = locale.format2(TextDecoder.decode(""), *emptyArray())
			it.setTextAppearance(ctx, android.R.style.TextAppearance_Medium)
			content.addView(it)
		}

		functionsBox = CheckBox(ctx).also {
			it.text = locale.format2(StringDecoder.decode(""), *emptyArray())
			it.setTextAppearance(ctx, android.R.style.TextAppearance_Medium)
			content.addView(it)
		}

		memoriesBox = CheckBox(ctx).also {
			it.text = locale.format2(TextDecoder.decode(""), *emptyArray())
			it.setTextAppearance(ctx, android.R.style.TextAppearance_Medium)
			content.addView(it)
		}

		scrollView.addView(content)
		builder.setView(container)
		builder.setPositiveButton(locale.format2(StringDecoder.decode(""), *emptyArray()), null)
		builder.setNegativeButton(locale.format2(TextDecoder.decode(""), *emptyArray()), null)

		val dialog = builder.create()
		// The dialog's buttons can only be fetched once it is shown, so their listeners are
		// installed from the show listener.
		dialog.setOnShowListener { setupButtons(dialog, this) }

		// These keys match the ones onSaveInstanceState writes, so the checkbox states survive
		// recreation.
		helper.restoreCheckBox(savedInstanceState, variablesBox!!, "variables.chB")
		helper.restoreCheckBox(savedInstanceState, functionsBox!!, "functions.chB")
		helper.restoreCheckBox(savedInstanceState, memoriesBox!!, "memories.chB")

		return dialog
	}

	private fun setupButtons(dialog: AlertDialog, fragment: MemoryOptionsDialog) {
		val okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
		// Replacing the positive button's own listener keeps the dialog open until applySelection
		// dismisses it.
		okButton.setOnClickListener { onConfirmClick(fragment, it) }

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
			.setOnClickListener { onCancelClick(fragment, it) }

		val helper = DialogHelper.instance
		helper.tintDialogBackground(dialog)
	}

	private fun onConfirmClick(fragment: MemoryOptionsDialog, okBtn: View) {
		fragment.applySelection()
	}

	private fun onCancelClick(fragment: MemoryOptionsDialog, cancelBtn: View) {
		fragment.onCancel()
	}

	private fun applySelection() {
		Logger.console.log(StringDecoder.decode(""))

		// Returns without dismissing when the fragment has no activity; a host of any other type
		// would make the cast throw.
		val act = activity as MemoryActivity? ?: return

		val clearVars = variablesBox!!.isChecked
		val clearFuncs = functionsBox!!.isChecked
		val clearMems = memoriesBox!!.isChecked

		// The three flags are passed in the order variables, functions, memories.
		act.confirmApplyFlags(clearVars, clearFuncs, clearMems)
		dismissSafely()
	}

	private fun onCancel() {
		Logger.console.log(TextDecoder.decode(""))
		dismissSafely()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		// The checkbox fields are non-null here only once onCreateDialog has run.
		outState.putBoolean("variables.chB", variablesBox!!.isChecked)
		outState.putBoolean("functions.chB", functionsBox!!.isChecked)
		outState.putBoolean("memories.chB", memoriesBox!!.isChecked)
		super.onSaveInstanceState(outState)
	}

	companion object
}
