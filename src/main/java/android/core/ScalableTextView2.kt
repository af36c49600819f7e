/*
 * Text view that sizes its text in pixels as a stored base size times the vertical scale factor
 * for its color scheme, reapplied on each change and each measure.
 */
package android.core

import android.content.Context
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

class ScalableTextView2(context: Context?, private val scaleSource: ColorScheme?) : AppCompatTextView(context!!) {
    // Unscaled text size; multiplied by the scale factor on every update.
    private var textScale = 0f

    fun setTextScale(textScale: Float) {
        this.textScale = textScale
        updateTextSize()
    }

    fun updateTextSize() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textScale * ScreenUtils.instance.getScaleFactorY(scaleSource))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Reapplying before measuring lets the measured size follow the current scale factor.
        updateTextSize()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
