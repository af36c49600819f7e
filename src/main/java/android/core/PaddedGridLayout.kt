/*
 * A grid layout that, while paddingRect is set, recomputes its padding on each measure. Left and
 * right are scaled by the theme's horizontal factor, top and bottom by its vertical one, and each
 * result is truncated to an integer.
 */
package android.core

import android.content.Context
import android.graphics.RectF
import android.widget.GridLayout

open class PaddedGridLayout(context: Context?, val style: Theme) : GridLayout(context) {
    var paddingRect: RectF? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val value = paddingRect
        if (value != null) {
            val scaleX = ScreenUtils.getScaleFactor(style)
            val lh = ScreenUtils.getScaleFactorY(style)
            setPadding(
                (value.left * scaleX).toInt(),
                (value.top * lh).toInt(),
                (value.right * scaleX).toInt(),
                (value.bottom * lh).toInt()
            )
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
