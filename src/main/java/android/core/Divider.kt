package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

/**
 * A thin horizontal rule between the sections of a result view: a line across the view inside
 * its padding, in a colour of its screen part's palette ([setTintKey]) drawn with an opacity
 * (0 leaves only the padding as a gap).
 */
class Divider(context: Context) : View(context) {
    private var colorScheme: ColorScheme = ColorScheme.DEFAULT
    private var tintKey: String? = null
    private var opacity = 1f
    private val paint = Paint()

    fun setColorScheme(scheme: ColorScheme) {
        colorScheme = scheme
        invalidate()
    }

    fun setTintKey(key: String?) {
        tintKey = key
        invalidate()
    }

    fun setOpacity(value: Float) {
        opacity = value
        invalidate()
    }

    private fun lineHeight(): Int = Math.max(1, ScreenUtils.dpToPx(1f).toInt())

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, paddingTop + lineHeight() + paddingBottom)
    }

    override fun onDraw(canvas: Canvas) {
        if (opacity <= 0f) return
        val color = ScreenUtils.getScaleStyle(colorScheme)?.getInteger(tintKey) ?: return
        paint.color = color
        paint.alpha = (android.graphics.Color.alpha(color) * opacity).toInt()
        val top = paddingTop.toFloat()
        canvas.drawRect(paddingLeft.toFloat(), top, (width - paddingRight).toFloat(), top + lineHeight(), paint)
    }
}
