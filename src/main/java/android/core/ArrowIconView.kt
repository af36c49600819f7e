/*
 * Draws a stroke-only horizontal arrow with a barb at each end inside the button's padded area,
 * then draws a text label below its centre, and passes presses on to a listener. drawContent sizes
 * everything from the smaller padded dimension, so the icon scales with the view. onPressed uses
 * the listener without a null check, so setCallback must be given a non-null listener before the
 * first press.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import kotlin.math.min

class ArrowIconView : BaseButton {
    constructor(context: Context) : super(context, ColorScheme.DEFAULT)

    override fun hasFill(): Boolean {
        return false
    }

    override fun drawContent(canvas: Canvas) {
        val paint = getStrokePaint()!!
        paint.style = Paint.Style.STROKE
        val width = ((this.width - this.paddingLeft) - this.paddingRight).toFloat()
        val height = ((this.height - this.paddingTop) - this.paddingBottom).toFloat()
        // Arrow half-length is 30% of the smaller padded side; e.g. a 100x60 content area gives
        // size 18, a 36 px shaft raised 13.5 px above centre, and 4.5 px barbs.
        val size = min(width, height) * 0.3f
        val ctrX = width / 2.0f + this.paddingLeft
        val ctrY = height / 2f + this.paddingTop
        val y = ctrY - size * 0.75f
        val x0 = ctrX - size
        val xn = ctrX + size
        val barb = size * 0.25f
        canvas.drawLine(x0, y, xn, y, paint)
        canvas.drawLine(x0, y, x0 + barb, y - barb, paint)
        canvas.drawLine(x0, y, x0 + barb, y + barb, paint)
        canvas.drawLine(xn, y, xn - barb, y - barb, paint)
        canvas.drawLine(xn, y, xn - barb, y + barb, paint)
        val text = ""
        paint.typeface = Typeface.create("sans-serif", Typeface.BOLD_ITALIC)
        paint.textSize = DensityScaler.instance.dpToPx(16f)
        val textWidth = paint.measureText(text)
        // Switched from STROKE to FILL so the text glyphs are filled rather than outlined.
        paint.style = Paint.Style.FILL
        canvas.drawText(text, ctrX - textWidth / 2, ctrY + size, paint)
    }

    /**
     * Throws if no listener was set through setCallback.
     */
    override fun onPressed() {
        callback!!.onBegin()
    }

    fun setCallback(callback: StateListener?) {
        this.callback = callback
    }

    private var callback: StateListener? = null

    companion object
}
