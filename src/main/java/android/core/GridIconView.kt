/*
 * Draws an icon of three vertical and three horizontal stroke lines centred in the padded area.
 * Fill follows the app setting, a press calls the listener's onClose, and accept refuses every
 * code.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

/**
 * Icon that draws a grid of three vertical and three horizontal lines.
 */
class GridIconView(context: Context) : TripleDotView(context, ColorScheme.DEFAULT) {

    var listener: StateListener? = null

    override fun hasFill(): Boolean {
        return AppSettings2.getInstance().isFillEnabled();
    }

    override fun onPressed() {
        // The listener must be set before the view is pressed, or this throws.
        listener!!.onClose()
    }

    override fun drawContent(canvas: Canvas) {
        val w       = width.toFloat()  - paddingLeft  - paddingRight
        val h       = height.toFloat() - paddingTop   - paddingBottom
        // half is 30% of the smaller padded side and gap is 75% of half; for 100 by 80 this gives
        // half 24, so each line spans 48 and neighbouring lines sit 18 apart.
        val half    = minOf(w, h) * 0.3f
        val cx      = w / 2f + paddingLeft
        val cy      = h / 2f + paddingTop
        val gap = 0.75f * half

        val paint = strokePaint!!
        paint.style = Paint.Style.STROKE

        val leftX = cx - gap
        val rightX = cx + gap
        val topY = cy - half
        val bottomY = cy + half

        canvas?.drawLine(leftX, topY, leftX, bottomY, paint)

        canvas?.drawLine(cx, topY, cx, bottomY, paint)

        canvas?.drawLine(rightX, topY, rightX, bottomY, paint)

        canvas?.drawLine(cx - half, cy - gap, cx + half, cy - gap, paint)

         canvas?.drawLine(cx - half, cy, cx + half, cy, paint)

         canvas?.drawLine(cx - half, cy + gap, cx + half, cy + gap, paint)
    }

    override fun accept(code: Int, data: Any?): Boolean {
        return false
    }
}
