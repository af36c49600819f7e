/*
 * A LinearLayout that paints its bottom padding band, from height minus paddingBottom down to
 * height, with the scale style for its ColorScheme; setWillNotDraw(false) lets onDraw run.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.widget.LinearLayout

class PaddedLayout(context: Context, private var dividerStyle: ColorScheme) :
    LinearLayout(context) {

    var showDivider = false

    init {
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        if (paddingBottom > 0) {
            val style = DensityScaler.instance.getScaleStyle(dividerStyle)!!
            style.drawCell(canvas, width, height - paddingBottom, height, showDivider)
        }
    }
}
