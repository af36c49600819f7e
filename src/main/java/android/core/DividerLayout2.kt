package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.widget.LinearLayout

/**
 * A list row (result history, variables) whose bottom padding holds a one-pixel divider line in the colour of
 * its screen part, as [DividerLayout] draws it in the hint colour.
 */
class DividerLayout2(context: Context?, private val theme: ColorScheme?) : LinearLayout(context) {

    private val paint = Paint()

    init {
        setWillNotDraw(false)
    }

    public override fun onDraw(canvas: Canvas) {
        if (paddingBottom > 0) {
            val top = height - paddingBottom / 2f
            val style = ScreenUtils.instance.getScaleStyle(theme)!!
            paint.color = style.getInteger("")!!
            canvas.drawRect(0f, top, width.toFloat(), top + 1, paint)
        }
    }
}
