/*
 * Shows the memory list's values as rows in a list or drop-down. Each row is built fresh from
 * ValuePickerList's label and a HintView of the simplified value. The value comes from the picker
 * and is simplified with an ExpressionSimplifier for the current editor. A simplification error is
 * shown as its message text instead.
 */
package android.core

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import java.math.BigDecimal

class OptionAdapter(
		val choices: ValuePickerList,
		context: Context?,
		items: List<Any>?
) : ArrayAdapter<Any>(
		context!!,
		android.R.layout.simple_list_item_1,
		items!!
) {

	/** The memory list's values (ValuePickerList), an empty memory as null. */
	@Suppress("UNCHECKED_CAST")
	constructor(choices: ValuePickerList, context: Context?, values: ArrayList<Node?>) :
		this(choices, context, values as List<Any>)

	/**
	 * Rows get a 10dp side padding, top padding only on the first row, and a 5dp bottom gap on
	 * every row except the last.
	 */
	fun buildRow(i: Int): View {
		val screen: ScreenUtils = ScreenUtils.instance
		val activity: FragmentActivity = screen.currentActivity!!

		val editor: BaseEditor = BaseEditor.instance!!
		val session: EditorSession? = editor.cursor

		val outerRow = LinearLayout(activity)
		outerRow.setOrientation(LinearLayout.HORIZONTAL)

		// label in front of the row
		val countView = TextView(activity)
		countView.setText(ValuePickerList.label(i))

		countView.setTextAppearance(activity, android.R.style.TextAppearance_Large);

		countView.setMinimumWidth(screen.dpToPx(25f).toInt())

		countView.setGravity(Gravity.CENTER)

		outerRow.addView(
				countView,
				LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT
				).apply {
					rightMargin = screen.dpToPx(5f).toInt()
				}
		)

		val hintView = PaddedLayout(activity, ColorScheme.HINT)
		hintView.setOrientation(LinearLayout.VERTICAL)
		if (i < count - 1) hintView.setPadding(0, 0, 0, screen.dpToPx(5f).toInt())

		val scaleStyle: DrawStyle? = screen.getScaleStyle(ColorScheme.HINT)
		hintView.setBackgroundColor(scaleStyle!!.getInteger("")!!)

		val align = session!!.base

		// An empty memory entry is shown as the number zero.
		val image: MathNode = choices.getItemAtPosition(i) as MathNode? ?: Arithmetic2.numberFromDecimal(BigDecimal.ZERO)

		var shadow: MathNode? = null
		var error = ErrorCode.NONE

		// Expanded simplification runs inactive unless the editor is a CalculatorEditor, whose
		// transform result decides it. A CalcException keeps its payload for display.
		try {
			val transform = ExpressionSimplifier(editor)
			transform.setActive(false)
			if (editor is CalculatorEditor) transform.setActive(editor.transform(image))
			shadow = transform.simplifyExpanded(image)
		} catch (e: CalcException) {
			error = e.payload
		}

		val hint = HintView(activity, ColorScheme.HINT)
		hint.setLayoutParams(LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				0.0f
		))
		hint.setLayoutStyle(Align.DEFAULT)

		hint.setAlignment(align)

		if (error === ErrorCode.NONE) hint.setSource(shadow, false) else hint.setText(
				AppContext.instance.format2(
						error.getKey(),
						arrayOf()
				),
				false
		)

		hint.setLayoutStyle(Align.DEFAULT)

		hintView.addView(hint)

		outerRow.addView(hintView)

		val defaultSpacing = ScreenUtils.instance.dpToPx(10f).toInt()
		outerRow.setPadding(
				defaultSpacing,
				if (i == 0) defaultSpacing else 0,
				defaultSpacing,
				0
		)

		return outerRow
	}

	/**
	 * convertView is ignored, so each call builds a new row view.
	 */
	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		return buildRow(position)
	}

	override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
		return buildRow(position)
	}
}
