package android.core

import android.content.Context
import android.graphics.Canvas
import android.view.View

/** The panel behind the display lines; the theme draws it (drawHeader). */
open class DisplayPanelView(context: Context?, val style: Theme?) : View(context) {
    override fun onDraw(canvas: Canvas) {
        ScreenUtils.getScaleStyle(style)?.drawHeader(canvas, this)
    }
}
