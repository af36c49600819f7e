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
}
