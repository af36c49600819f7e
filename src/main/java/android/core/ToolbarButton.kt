package android.core

import android.content.Context
import android.graphics.Canvas

/**
 * The chart's reset button (a frame): a press sets its [target]'s view back to the default ranges
 * ([StateListener.onHide]). [NodeViewFactory] puts it on the graph and 3D plot toolbars.
 */
class ToolbarButton(context: Context) : BaseButton(context, ColorScheme.DEFAULT) {

    private var target: StateListener? = null

    fun setTarget(target: StateListener?) {
        this.target = target
    }

    override fun hasFill(): Boolean = false

    override fun onPressed() {
        target!!.onHide()
    }

    override fun drawContent(canvas: Canvas) {
        val paint = getStrokePaint()!!
        val width = (this.width - paddingLeft - paddingRight).toFloat()
        val height = (this.height - paddingTop - paddingBottom).toFloat()
        val size = minOf(width, height) * 0.3f
        val centerX = width / 2f + paddingLeft
        val centerY = height / 2f + paddingTop
        canvas.drawRect(centerX - size, centerY - size, centerX + size, centerY + size, paint)
    }
}
