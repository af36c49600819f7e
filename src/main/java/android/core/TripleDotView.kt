package android.core

import android.content.Context
import android.graphics.Canvas

/**
 * Calculator button drawing a vertical triple-dot symbol.
 */
abstract class TripleDotView(context: Context?, theme: Theme) :
    BaseButton(context, theme), ValueAcceptor {
    override fun drawContent(canvas: Canvas) {
        // draw triple dot symbol
        val center = DensityScaler.dpToPx(1.5f)
        val x =
            (getWidth() - getPaddingLeft() - getPaddingRight()).toFloat() / 2 + getPaddingLeft()
        val y = (getHeight() - getPaddingTop() - getPaddingBottom()).toFloat()
        val step = y / 4
        strokePaint.setStrokeWidth(center * 2)
        canvas.drawPoint(x, step + getPaddingTop(), strokePaint)
        canvas.drawPoint(
            x,
            step * 2 + getPaddingTop(),
            strokePaint
        )
        canvas.drawPoint(
            x,
            step * 3 + getPaddingTop(),
            strokePaint
        )
    }

    // The menu buttons' hooks under the names a choice menu (ChoiceMenuView) gives them: a press fills and opens
    // the menu (populateMenu), a picked entry is handed on (onAction), and the fill is isDismissable.
    override fun onPressed() = populateMenu()

    open fun populateMenu() {}

    override fun accept(index: Int, value: Any?): Boolean = onAction(index, value)

    open fun onAction(actionId: Int, extra: Any?): Boolean = false

    override fun hasFill(): Boolean = isDismissable()

    open fun isDismissable(): Boolean = false
}
