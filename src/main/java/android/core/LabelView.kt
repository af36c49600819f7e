/*
 * Draws a single line of text by building a RichTextLayout from the scheme's text style, once in
 * onMeasure to size the view and again in onDraw to render it. Setting sizeIndex or the padding
 * turns the size index into a pixel text size through DensityScaler and refreshes the minimum
 * width. onMeasure uses the laid-out content to fix the view's width and height. onDraw places the
 * text either centered horizontally or from the left padding, depending on gravity. Changing
 * layoutStyle forces a new layout pass.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import kotlin.math.max
import kotlin.math.min

/**
 * A view that draws a single styled text label.
 */
class LabelView(context: Context?, val model: ColorScheme) : View(context) {
    var text: String? = null
    var textSize: Int = 0
    var textWidth: Int = 0
    var textHeight: Float = 0f
    var textStyle: Int = Typeface.BOLD

    /**
     * The setter converts the new index straight away, so textSize is already in pixels before the
     * next measure or draw.
     */
    var sizeIndex: Int = 0
        set(sizeIndex) {
            field = sizeIndex
            updateTextSize()
        }
    var gravity: Int = Gravity.CENTER_HORIZONTAL

    /** The vertical placement of the text, as the display lines take it. */
    var layoutStyle: NumberNotation = NumberNotation.DEFAULT
        set(value) {
            field = value
            // Placement affects the measured size, so the view is measured again instead of only
            // redrawn.
            requestLayout()
        }

    /**
     * Resolves sizeIndex to pixels, measures with a paint using the same typeface and style as
     * drawing, and sets the minimum width to that measured width plus left and right padding, so
     * it must run again whenever the padding changes.
     */
    fun updateTextSize() {
        textSize = DensityScaler.instance.getAttrDimensionPixels(sizeIndex).toInt()
        val paint: Paint = Paint()
        paint.textSize = textSize.toFloat()
        paint.typeface = Typeface.create(Typeface.DEFAULT, textStyle)
        textWidth = paint.measureText("").toInt()
        minimumWidth = textWidth + paddingLeft + paddingRight
    }

    public override fun onDraw(canvas: Canvas) {
        val decorator = DensityScaler.instance.getScaleStyle(model)!!
        val style = decorator.getTextStyle("")
        val label = text ?: ""
        // The layout is rebuilt on every draw from the current text and textSize; nothing is kept
        // from onMeasure.
        val text: RichTextLayout = RichTextLayout(
            model, label,
            style!!.text,
            style.text,
            style.text, textSize.toFloat(),
            "", null,
            textStyle
        )
        text.layoutText()
        // For a centered label, a width of 200 with 10 padding on each side and content 80 wide
        // gives (200 - 10 - 10 - 80) / 2 = 50, and rendering starts at x = 10 + 50 = 60.
        val leftOffset: Float =
            if (gravity == Gravity.CENTER_HORIZONTAL) ((getWidth() - paddingLeft - paddingRight - text.contentWidth) / 2) else paddingLeft.toFloat()
        text.render(canvas, paddingLeft + leftOffset, paddingTop.toFloat())
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val decorator = DensityScaler.instance.getScaleStyle(model)!!
        val style = decorator.getTextStyle("")
        val label = text ?: ""
        val text: RichTextLayout = RichTextLayout(
            model, label,
            style!!.text,
            style.text,
            style.text, textSize.toFloat(), null, null,
            textStyle
        )
        text.layoutText()
        // Takes the larger of the minimum text width and the laid-out content width, plus padding.
        // Under AT_MOST or EXACTLY this is capped at the spec size, while UNSPECIFIED keeps it
        // uncapped.
        var width: Int = (max(textWidth, text.contentWidth.toInt()) + paddingLeft + paddingRight)
        val specMode: Int = MeasureSpec.getMode(widthMeasureSpec)
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            width = min(width, MeasureSpec.getSize(widthMeasureSpec))
        }
        // The first line's ascent is kept in textHeight and is also used for the height below.
        textHeight = text.firstLineAscent
        // Height is the first line's ascent plus firstLineWidth plus top and bottom padding,
        // truncated to an int.
        val height: Int = (textHeight + text.firstLineWidth).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }

    /**
     * The minimum width includes horizontal padding, so it is recomputed after every padding
     * change.
     */
    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
        updateTextSize()
    }

    companion object
}
