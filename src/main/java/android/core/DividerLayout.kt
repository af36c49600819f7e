/*
 * Draws a horizontal divider bar inside the layout's bottom padding, centered in that padding and
 * colored from the HINT scale style, on top of the normal LinearLayout children.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.widget.LinearLayout

class DividerLayout(context: Context) : LinearLayout(context) {

    var dividerWidth: Float = 0f

    private val paint: Paint

    init {
        // LinearLayout skips onDraw by default, so this flag is what makes the divider appear at
        // all.
        this.setWillNotDraw(false)
        paint = Paint()
    }

    public override fun onDraw(canvas: Canvas) {
        if (this.getPaddingBottom() > 0.toLong()) {
            val lowerStart = this.getHeight() - this.getPaddingBottom()
            val lowerSpace = this.getHeight() - lowerStart
            // The bar's top is centered in the padding: for height 100, bottom padding 20 and
            // dividerWidth 4, lowerStart is 80, margin is 88 and the bar spans 88 to 92.
            val margin = (lowerSpace - dividerWidth) / 2 + lowerStart
            val lowerEnd = margin + dividerWidth
            // This keeps the bar at least one pixel tall, so a dividerWidth of 0 still draws from
            // 88 to 89.
            val lowerFirst = Math.max(lowerEnd, margin + 1)
            val style = ScreenUtils.instance.getScaleStyle(ColorScheme.HINT)!!

            val color = style.getInteger("")!!
            paint.setColor(color)
            canvas.drawRect(0f, margin, getWidth().toFloat(), lowerFirst, paint)
        }
    }
}
