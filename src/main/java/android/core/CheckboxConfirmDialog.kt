/*
 * Builds a confirmation dialog with two text paragraphs and a checkbox inside a scroll view, and
 * writes the checkbox state to the activity's settings store. The confirm path only saves and
 * dismisses; the reset path saves, launches the updater, then dismisses. Both paths read checkBox
 * with !!, so onCreateDialog must have run first. The buttons are created without click listeners;
 * the show listener receives this fragment and the dialog, and the companion's static functions
 * give outside code access to the private confirm and reset actions. The checkbox state survives
 * recreation because onSaveInstanceState stores it and onCreateDialog restores it.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Gravity
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

class CheckboxConfirmDialog : BaseDialogFragment() {
	/**
	 * Null until onCreateDialog creates it, and replaced by a new CheckBox each time the dialog is
	 * rebuilt.
	 */
	@JvmField
	var checkBox: CheckBox? = null

	companion object {
		@JvmStatic
		fun confirmAndDismiss(dialog: CheckboxConfirmDialog) = dialog.confirmAndDismiss()

		@JvmStatic
		fun resetAndDismiss(dialog: CheckboxConfirmDialog) = dialog.resetSettings()
	}

	/**
	 * Supplies no content view because the whole layout is built in onCreateDialog.
	 */
	override fun createContentView(): View? = null

	override fun onSaveInstanceState(outState: Bundle) {
		// Skipped when the dialog was never built, so nothing is stored before checkBox exists.
		if (checkBox != null) {
			outState.putBoolean("", checkBox!!.isChecked)
		}
		super.onSaveInstanceState(outState)
	}

	private fun confirmAndDismiss() {
		saveChecked()

		this.dismiss()
	}



	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val context = DensityScaler.instance.calculatorActivity
		val builder = AlertDialog.Builder(context)

		// Throws if no activity is available, while the builder above accepts the nullable value.
		val screen = DensityScaler.instance.calculatorActivity!!

		// 15 dp is converted to pixels and truncated to Int. It is used for the outer padding and
		// for the gap under each text.
		val padding = DensityScaler.instance.dpToPx(15.0f).toInt()

		builder.setTitle(AppContext.instance.format2(MessageKeys3.decode("")))

		val scrollView = ScrollView(screen)

		val container = LinearLayout(screen)
		container.orientation = LinearLayout.VERTICAL

		container.setPadding(padding, padding, padding, padding)

		val params = LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		)

		val textView = TextView(screen)

		textView.text = AppContext.instance.format2(Context3.decodeString(""))
		textView.setTextAppearance(screen, android.R.style.TextAppearance_Medium)
		textView.gravity = Gravity.START
		textView.setPadding(0, 0, 0, padding)

		container.addView(textView, params)

		val questionLabel = TextView(screen)
		questionLabel.text = AppContext.instance.format2(MessageKeys3.decode(""))
		questionLabel.setTextAppearance(screen, android.R.style.TextAppearance_Medium)
		questionLabel.gravity = Gravity.START
		questionLabel.setPadding(0, 0, 0, padding)

		container.addView(questionLabel, params)

		// Kept in the field so that saveChecked and onSaveInstanceState can read its state later.
		checkBox = CheckBox(screen)
		checkBox!!.text = AppContext.instance.format2(Context3.decodeString(""))
		checkBox!!.setTextAppearance(screen, android.R.style.TextAppearance_Medium)
		container.addView(checkBox)

		scrollView.addView(container)

		builder.setView(scrollView)

		val confirmButton = AppContext.instance.format2(MessageKeys3.decode(""))
		builder.setPositiveButton(confirmButton, null)

		val resetButton = AppContext.instance.format2(Context3.decodeString(""))
		builder.setNegativeButton(resetButton, null)

		val widget = builder.create()!!

		widget.setOnShowListener(
				DialogShowListener4(this, widget)
		)


		// The restore runs only after checkBox has been assigned above, so the saved state always
		// has a target.
		if (savedInstanceState != null) {
			DialogStyler.instance.restoreCheckBox(savedInstanceState, checkBox!!, "")
		}
		return widget
	}

	/**
	 * Copies the checkbox state into the settings store and persists it with saveSettings. Both
	 * confirm and reset go through this method.
	 */
	private fun saveChecked() {
		val confirmed = checkBox!!.isChecked

		val activity = DensityScaler.instance.calculatorActivity!!
		val store = activity.settingsStore()!!
		store.setOptionChecked(confirmed)

		store.saveSettings()
	}

	private fun resetSettings() {
		this.saveChecked()
		// The setting is saved before the updater starts, and the dialog's context is read before
		// dismiss.
		UpdaterHolder.updater.launch(dialog!!.context)
		this.dismiss()
	}

}
