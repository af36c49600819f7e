/*
 * Lets the user edit a lower and an upper value as expression text, each prefilled from
 * AppSettings2. onCreateDialog builds the headers and two rows through buildRow, which also stores
 * each row's EditText in lowInput or highInput. Once the dialog is shown, setupDialog attaches the
 * button handlers: the positive button runs saveValues and the negative button runs reset.
 * saveValues checks both texts through parseValue, which reports problems via showError. Only when
 * both texts pass are they stored and the canvas marked dirty before the dialog closes.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentActivity

import cz.syredex.R

import java.math.BigDecimal

class RangeSettingsDialog : SafeDialogFragment() {

	companion object {

		/**
		 * Runs from the show listener because AlertDialog buttons exist only after show. Replacing
		 * the button click listeners means a click no longer closes the dialog by itself, so it
		 * stays open when saveValues returns early on bad input.
		 */
		fun setupDialog(dialog: AlertDialog, rangeSettingsDialog: RangeSettingsDialog, dialog1: DialogInterface) {
			val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
			val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)

			positiveButton.setOnClickListener {
				rangeSettingsDialog.saveValues()
			}

			negativeButton.setOnClickListener {
				rangeSettingsDialog.reset()
			}
			DialogHelper.instance.tintDialogBackground(dialog)

		}

	}

	/**
	 * Set as a side effect of buildRow, so these stay null until onCreateDialog has built both
	 * rows, and saveValues relies on that order.
	 */
	private var lowInput: EditText? = null
	private var highInput: EditText? = null

	/**
	 * isHigh picks the stored text the field starts with, the field's id and which input field is
	 * recorded. The label and action view reuse the same ids in each row, which works because each
	 * row has its own ConstraintLayout.
	 */
	fun buildRow(isHigh: Boolean): ViewGroup {
		val layout = ConstraintLayout(requireContext())

		val labelView = TextView(context).apply {
			id = R.id.c1
			val key = if (isHigh) Cell.resolveKey("")
				else MatchFunctionContext.decodeString("")
			text = LocaleText.instance.format2("$key", arrayOf<Any>())
			setTextAppearance(context, android.R.style.TextAppearance_Medium)
		}
		layout.addView(labelView)

		val editText = EditText(context).apply {
			minWidth = ScreenUtils.instance.dpToPx(70f).toInt()
			gravity = Gravity.END
			inputType = InputType.TYPE_CLASS_TEXT
			DialogHelper.instance.setMaxLength(this, 10)
			val viewId = if (isHigh) {
				setText(AppSettings2.instance.getFormulaText())
				highInput = this
				R.id.c2a
			} else {
				setText(AppSettings2.instance.getDisplayText())
				lowInput = this
				R.id.c2b
			}
			id = viewId
		}
		layout.addView(editText)

		val actionButton = ContextActionBase(context, Theme.defaultTheme).apply {
			id = R.id.c3
			title = "${Cell.resolveKey("")}"
		}
		layout.addView(actionButton)

		// The label is pinned left, the action view right, and the field's right edge sits against
		// the action view; baseline links keep all three on one text line.
		val constraintSet = ConstraintSet().apply {
			clone(layout)
			connect(R.id.c1, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
			connect(editText.id, ConstraintSet.RIGHT, R.id.c3, ConstraintSet.LEFT, 0)
			connect(R.id.c3, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)
			connect(R.id.c1, ConstraintSet.BASELINE, editText.id, ConstraintSet.BASELINE, 0)
			connect(editText.id, ConstraintSet.BASELINE, R.id.c3, ConstraintSet.BASELINE, 0)
		}
		layout.setConstraintSet(constraintSet)

		return layout
	}

	/**
	 * Returns null after showing errorKey when the text does not parse, or rangeKey when the
	 * result falls outside the two constants. The bounds are inclusive and compared by value, so
	 * with bounds 0 and 100, both 100 and 100.0 pass while 100.01 fails.
	 */
	fun parseValue(input: String, errorKey: String, rangeKey: String): BigDecimal? {
		val parser = FormulaParser2()
		val expr = parser.parse(input)
		if (expr == null) {
			showError(errorKey)
			return null
		}
		val value = expr.evaluate(BigRealMath.util.getSeedTime())
		if (value < GestureCanvasView.getFirstConstant() || value > GestureCanvasView.getSecondConstant()) {
			showError(rangeKey)
			return null
		}
		return value
	}



	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		Logger.debug.log(MatchFunctionContext.decodeString(""))
		val padding = ScreenUtils.instance.dpToPx(15f).toInt()
		val builder = AlertDialog.Builder(context)
		val localeText = LocaleText.instance
		builder.setTitle("${localeText.format2(Cell.resolveKey(""), arrayOf<Any>())}")

		val layout = DialogHelper.instance.createVerticalLayout(activity)
		val scrollView = ScrollView(context)
		layout.addView(scrollView)

		val content = LinearLayout(context).apply {
			orientation = LinearLayout.VERTICAL
		}

		val headerHigh = TextView(context).apply {
			text = "${localeText.format2(MatchFunctionContext.decodeString(""), arrayOf<Any>())}"
			setTextAppearance(context, android.R.style.TextAppearance_Medium)
			setPadding(0, padding, 0, 0)
		}

		val headerLow = TextView(context).apply {
			text = "${localeText.format2(Cell.resolveKey(""), arrayOf<Any>())}"
			setTextAppearance(context, android.R.style.TextAppearance_Medium)
			setPadding(0, padding, 0, padding)
		}
		content.addView(headerHigh)

		// On-screen order follows the addView calls, not build order: both headers come first,
		// then the low row, then the high row.
		val rowMin = buildRow(isHigh = false)
		content.addView(headerLow)

		val rowMax = buildRow(isHigh = true)
		content.addView(rowMin)
		content.addView(rowMax)
		scrollView.addView(content)

		builder.setView(layout)
		// Null listeners here; the real handlers are attached in setupDialog.
		builder.setPositiveButton("${localeText.format2(MatchFunctionContext.decodeString(""), arrayOf<Any>())}", null)
		builder.setNegativeButton("${localeText.format2(Cell.resolveKey(""), arrayOf<Any>())}", null)

		val dialog = builder.create()
		dialog.setOnShowListener {
			setupDialog(dialog, this, it)
		}
		return dialog
	}

	private fun saveValues() {
		Logger.debug.log(Cell.resolveKey(""))
		// The low value is checked first; if it fails, the high value is never parsed, so only one
		// error shows at a time.
		val minInputStr = lowInput!!.text.toString()
		val minValue =
			parseValue(minInputStr, MatchFunctionContext.decodeString(""), Cell.resolveKey(""))
		if (minValue == null) {
			return
		}

		val maxStr = highInput!!.text.toString()
		val maxValue =
			parseValue(maxStr, MatchFunctionContext.decodeString(""), Cell.resolveKey(""))
		if (maxValue == null) {
			return
		}

		val session = AppSettings2.instance
		// The raw texts are stored, not the evaluated values, so buildRow prefills them and they
		// are parsed again on the next save.
		session.setDisplayText(minInputStr)
		session.setFormulaText(maxStr)

		val activity = ScreenUtils.instance.getCurrentActivity()!!
		val canvas = activity.findViewById<GestureCanvasView>(R.id.pgv)
		// If the current activity has no such view, nothing is marked dirty, but the dialog still
		// closes.
		canvas?.markDirty()

		dismissSafely()
	}

	/**
	 * Both error keys are formatted with the same two range bounds as arguments.
	 */
	private fun showError(fmt: String) {
		val fragmentActivity: FragmentActivity =
			ScreenUtils.instance.getCurrentActivity()!!
		DialogHelper.instance.showMessage(
			fragmentActivity,
			LocaleText.instance.format2(
				fmt, arrayOf<Any>(
					GestureCanvasView.getFirstConstant(),
					GestureCanvasView.getSecondConstant()
				)
			)
		)
	}

	/**
	 * Closes without storing anything, so edits made in the fields are dropped.
	 */
	private fun reset() {
		Logger.debug.log(MatchFunctionContext.decodeString(""))
		dismissSafely()
	}
}
