/*
 * Forwards a click to handler.selectCell with the values captured at construction, always passing
 * false as the final argument.
 */
package android.core

import android.view.View

class ButtonClickListener2(
	val handler: ResultGridView,
	val target: VibratingView,
	val item: CalcMemory,
	val expanded: Boolean,
	val position: Int,
	val col: Int
) : View.OnClickListener {
	override fun onClick(v: View) {
		handler.selectCell(target, item, expanded, position, col, false)
	}
}
