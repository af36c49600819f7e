/*
 * Draws a square grid of thin lines behind this LinearLayout's children, in the color taken from
 * the GRID scale style; a color of 0 skips drawing entirely.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.widget.LinearLayout

class GridBackgroundView(context: Context) : LinearLayout(context) {
    override fun onDraw(canvas: Canvas) {
        val utils = UiUtils
        val style = utils.getScaleStyle(Theme.GRID)
        // The style and its integer must be non-null, or the !! throws during drawing.
        val color = style!!.getInteger("")!!
        if (color != 0) {
            val paint = Paint()
            paint.color = color
            val lineWidth = utils.dpToPx(0.5f)
            paint.strokeWidth = lineWidth
            val gridStep = utils.dpToPx(30f)

            // Draw vertical lines
            var x = -lineWidth * 2
            // Lines start just left of the edge and repeat every gridStep; with a 0.5 px line and
            // a 30 px step across 100 px, x takes the values -1, 29, 59 and 89.
            while (x < width) {
                canvas.drawLine(x, 0f, x, height.toFloat(), paint)
                x += gridStep
            }

            // Draw horizontal lines
            var y = -lineWidth * 2
            while (y < height) {
                canvas.drawLine(0f, y, width.toFloat(), y, paint)
                y += gridStep
            }
        }
    }

    init {
        configure()
    }

    fun configure() {
        // Let onDraw paint the grid
        setWillNotDraw(false)
    }
}
