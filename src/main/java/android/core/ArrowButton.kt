/*
 * Draws a filled triangular arrow that points left or right, and moves a SelectionCursor owner one
 * step when pressed. After each press, the cursor's backward and forward checks are read again,
 * and the results set the enabled state of this button and of its paired button. The owner and the
 * pair must both be assigned before the first press.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

class ArrowButton(context: Context, private val isLeft: Boolean) :
    BaseButton(context, Theme.DEFAULT) {

    var label: String? = null
    var pair: ArrowButton? = null
    var owner: BaseEvaluator? = null

    override fun onPressed() {
        // The cast fails with ClassCastException unless the owner is a SelectionCursor. Both
        // `pair!!` calls below throw if no pair was linked.
        val sc = owner as SelectionCursor
        sc.advance(isLeft)
        val canPrev = sc.isCanMoveBackward
        val canNext = sc.canMoveForward()
        if (isLeft) {
            this.pair!!.setEnabled(canPrev)
            setEnabled(canNext)
        } else {
            setEnabled(canPrev)
            this.pair!!.setEnabled(canNext)
        }
    }

    override fun hasFill(): Boolean = false

    override fun drawContent(canvas: Canvas) {
        val availW = width - paddingLeft - paddingRight
        val availH = height - paddingTop - paddingBottom
        // The arrow takes 42% of the padded area in each direction and is centred in it. For
        // example, with availW = 100 the arrow is 42 wide and x0 = 29 + paddingLeft.
        val arrowW = 0.42f * availW
        val arrowH = 0.42f * availH
        val x0 = (availW - arrowW) / 2f + paddingLeft
        val y0 = (availH - arrowH) / 2f + paddingTop
        val path = Path()
        if (isLeft) {
            path.moveTo(x0 + arrowW, y0 + arrowH / 2f)
            path.lineTo(x0, y0)
            path.lineTo(x0, y0 + arrowH)
            path.lineTo(x0 + arrowW, y0 + arrowH / 2f)
        } else {
            path.moveTo(x0, y0 + arrowH / 2f)
            path.lineTo(x0 + arrowW, y0)
            path.lineTo(x0 + arrowW, y0 + arrowH)
            path.lineTo(x0, y0 + arrowH / 2f)
        }
        // Filling a copy of strokePaint leaves the shared stroke paint's style unchanged.
        val paint = Paint(strokePaint)
        paint.style = Paint.Style.FILL
        canvas.drawPath(path, paint)
    }
}
