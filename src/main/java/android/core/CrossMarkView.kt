/*
 * Draws a button glyph: a short horizontal bar, a small vertical tick above its middle, and a
 * bold-italic text label centred below them, all scaled from the smaller padded side. The fill
 * state follows AppSettings2.session.isRemembered. A press goes to callback.onShow(), so callback
 * must be set before the view can be pressed.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface

class CrossMarkView(context: Context) : BaseButton(context, Theme.DEFAULT) {

    companion object

    var callback: StateListener? = null

    override fun drawContent(canvas: Canvas) {
        val paint = strokePaint!!
        paint.style = Paint.Style.STROKE

        val contentWidth = (width - paddingLeft - paddingRight)
        val contentHeight = (height - paddingTop - paddingBottom)

        // size is 30% of the smaller content side. For example, a 100×80 content box gives size
        // 24, the bar at centerY - 18, and the tick from centerY - 24 to centerY - 12.
        val size = minOf(contentWidth, contentHeight) * 0.3f
        val centerX = (contentWidth / 2.0f + paddingLeft)
        val centerY = (contentHeight / 2.0f + paddingTop)

        canvas.drawLine(centerX - size, centerY - 0.75f * size, centerX + size, centerY - 0.75f * size, paint)
        canvas.drawLine(centerX, centerY - size, centerX, centerY - 0.5f * size, paint)

        paint.typeface = Typeface.create("sans-serif", Typeface.BOLD_ITALIC)
        paint.textSize = DensityScaler.instance.dpToPx(16.0f)
        val textWidth = paint.measureText("")

        paint.style = Paint.Style.FILL
        canvas.drawText("", centerX - textWidth / 2, centerY + size, paint)
    }

    override fun hasFill(): Boolean {
        return AppSettings2.session.isRemembered
    }

    override fun onPressed() {
        callback!!.onShow()
    }
}
