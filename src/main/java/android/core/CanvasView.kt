package android.core

import android.content.Context
import android.graphics.Canvas

/**
 * A menu block of the compact keypad (FormulaView2): a padded grid whose background the theme
 * draws (drawLabel). A block joined to the one before or after it (connectedStart, connectedEnd),
 * or pressed beside a pressed neighbour (marked, expanded), keeps these flags for the theme.
 */
class CanvasView(context: Context?, style: Theme?) : PaddedGridLayout(context, style!!) {
    private var connectedStart = false
    private var connectedEnd = false
    private var marked = false
    private var expanded = false

    init {
        setWillNotDraw(false)
    }

    fun setConnectedStart(connected: Boolean) { connectedStart = connected; invalidate() }

    fun setConnectedEnd(connected: Boolean) { connectedEnd = connected; invalidate() }

    fun setMarked(marked: Boolean) { this.marked = marked; invalidate() }

    fun setExpanded(expanded: Boolean) { this.expanded = expanded; invalidate() }

    fun isConnectedStart(): Boolean = connectedStart

    fun isConnectedEnd(): Boolean = connectedEnd

    fun isMarked(): Boolean = marked

    fun isExpanded(): Boolean = expanded

    override fun onDraw(canvas: Canvas) {
        ScreenUtils.getScaleStyle(style)?.drawLabel(canvas, this)
        super.onDraw(canvas)
    }
}
