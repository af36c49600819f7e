/*
 * Dims the whole view with a background colour and draws up to three bordered buttons along the
 * bottom edge, plus a page indicator. Taps on them are passed to callback as 0, 1 or 2, and the
 * dialog is dismissed when the callback returns true. Which buttons exist depends on currentIndex
 * and count. onLayout builds each button's label and rectangle only while that label is null, so
 * reset must clear them before a rebuild. Subclasses supply adjustRect, which gets the last say on
 * each button's rectangle.
 */
package android.core

import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import kotlin.math.min

abstract class BaseOverlay(context: Context) : View(context) {
    protected val borderPaint: Paint
    protected val textPaint: Paint
    protected val fillPaint: Paint
    /**
     * Button rectangles and labels are null until onLayout builds them, and reset sets them back
     * to null; onDraw draws only the non-null rectangles.
     */
    protected var leftButtonRect: RectF? = null
    protected var leftButtonLabel: RichTextLayout? = null
    protected var centerButtonRect: RectF? = null
    protected var centerButtonLabel: RichTextLayout? = null
    protected var rightButtonRect: RectF? = null
    protected var rightButtonLabel: RichTextLayout? = null
    /**
     * Receives 0 for the left button, 1 for the center and 2 for the right, and returns whether to
     * dismiss the dialog; it must be set before any button can be pressed.
     */
    var callback: ((Int) -> Boolean)? = null
    /**
     * Taken once in init; handleTouch ignores presses in the first 300 ms after it.
     */
    protected val creationTime: Long
    /**
     * Together with count, this decides in onLayout which buttons are built.
     */
    var currentIndex = 0
    var count = 0
    protected var backgroundPaint: Paint? = null
    /**
     * Must be set if the callback can return true, because handleTouch dismisses it then.
     */
    var dialog: Dialog? = null
    var touchEnabled: Boolean = true
    init {
        ViewHelper.configureView(this, true)
        val f = DensityScaler.instance
        val borderWidth = f.dpToPx(1f)
        borderPaint = Paint()
        borderPaint.color = Color.WHITE
        borderPaint.strokeWidth = borderWidth
        borderPaint.style = Paint.Style.STROKE
        textPaint = Paint()
        textPaint.color = Color.WHITE
        textPaint.textSize = f.getAttrDimensionPixels(android.R.attr.textAppearanceMedium)
        fillPaint = Paint()
        fillPaint.color = Color.BLACK
        fillPaint.style = Paint.Style.FILL
        creationTime = System.currentTimeMillis()
        backgroundPaint = createBackgroundPaint()
        touchEnabled = true
        setOnTouchListener { _, event -> handleTouch(event) }
    }

    /**
     * Resets all button positions and labels to allow the overlay to be refreshed.
     */
    open fun reset() {
        leftButtonRect = null
        centerButtonRect = null
        rightButtonRect = null
        leftButtonLabel = null
        centerButtonLabel = null
        rightButtonLabel = null
        // A new layout pass is needed, because onLayout rebuilds only the buttons whose label is
        // null.
        requestLayout()
        invalidate()
    }

    fun createLabel(key: String, textSize: Float): RichTextLayout {
        val v = AppContext.instance.format2(key)
        val lay = RichTextLayout(ColorScheme.OVERLAY, v, "sans-serif", "sans-serif", "sans-serif", textSize, "", null, 2)
        lay.setBaseColor(Color.WHITE)
        return lay
    }

    fun createUpperLabel(key: String, textSize: Float): RichTextLayout {
        var v = AppContext.instance.format2(key)
        if (!v.startsWith("")) {
            v = v.uppercase()
        }
        val lay = RichTextLayout(ColorScheme.OVERLAY, v, "sans-serif", "sans-serif", "sans-serif", textSize, null, null, 0)
        lay.setBaseColor(Color.WHITE)
        return lay
    }

    /**
     * Worked example at density 1 with a label 60 wide and 20 tall in an 800-tall view: the left
     * button is (25, 735, 105, 775). Center or right in a 480-wide view: (375, 735, 455, 775).
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val w = right - left
        val h = bottom - top
        val f = DensityScaler.instance
        val textSize = f.getAttrDimensionPixels(android.R.attr.textAppearanceMedium)
        val margin = f.dpToPx(25f)
        val buttonPadding = f.dpToPx(10f)
        if (hasPrevious() && leftButtonLabel == null) {
            val lbl = createUpperLabel(OverlayKeys.decode(""), textSize)
            leftButtonLabel = lbl
            lbl.layoutText()
            // The width is the left margin, plus padding on both sides, plus the text width; the
            // button sits 25 dp from the bottom edge.
            val buttonRight = margin + (2 * buttonPadding) + lbl.getContentWidth()
            val buttonTop = h - margin - (2 * buttonPadding) - lbl.getTotalHeight()
            leftButtonRect = RectF(margin, buttonTop, buttonRight, h - margin)
            // The subclass's adjusted rectangle replaces the computed one, both for drawing and
            // for hit tests.
            leftButtonRect = adjustRect(leftButtonRect!!)
        }
        // hasNext (index below count - 1) and isLast (index equal to count - 1) never hold
        // together, so the center and right buttons never share their identical position.
        if (hasNext() && centerButtonLabel == null) {
            val lbl = createUpperLabel(LayoutKeys.decode(""), textSize)
            centerButtonLabel = lbl
            lbl.layoutText()
            val buttonLeft = w - margin - (2 * buttonPadding) - lbl.getContentWidth()
            val buttonTop = h - margin - (2 * buttonPadding) - lbl.getTotalHeight()
            centerButtonRect = RectF(buttonLeft, buttonTop, w - margin, h - margin)
            centerButtonRect = adjustRect(centerButtonRect!!)
        }
        if (isLast() && rightButtonLabel == null) {
            val lbl = createUpperLabel(OverlayKeys.decode(""), textSize)
            rightButtonLabel = lbl
            lbl.layoutText()
            val buttonLeft = w - margin - (2 * buttonPadding) - lbl.getContentWidth()
            val buttonTop = h - margin - (2 * buttonPadding) - lbl.getTotalHeight()
            rightButtonRect = RectF(buttonLeft, buttonTop, w - margin, h - margin)
            rightButtonRect = adjustRect(rightButtonRect!!)
        }
    }

    fun hasPrevious(): Boolean = currentIndex > 0
    abstract fun adjustRect(rect: RectF): RectF

    /**
     * Returns the smallest top among the existing buttons, or Float.MAX_VALUE when no button has
     * been laid out.
     */
    fun getTopEdge(): Float {
        var topEdge = Float.MAX_VALUE
        if (leftButtonRect != null) topEdge = min(leftButtonRect!!.top, topEdge)
        if (centerButtonRect != null) topEdge = min(centerButtonRect!!.top, topEdge)
        if (rightButtonRect != null) topEdge = min(rightButtonRect!!.top, topEdge)
        return topEdge
    }

    /**
     * Creates the paint used to fill the background with the shadow color.
     */
    fun createBackgroundPaint(): Paint {
        val paint = Paint()
        paint.color = MathSymbols.INSTANCE.overlayColor
        return paint
    }

    /**
     * Returns whether there are more steps after the current index.
     */
    private fun hasNext(): Boolean {
        // For example, with count 3 this holds for indices 0 and 1 but not for 2.
        return currentIndex < count - 1
    }

    /**
     * Returns whether the current step is the last one in the guide.
     */
    fun isLast(): Boolean {
        return currentIndex == count - 1
    }

    /**
     * Draws a "current/number of items" indicator centered horizontally and aligned
     * with the left or center button, unless it would overlap a button.
     */
    fun drawPageIndicator(canvas: Canvas) {
        // Joins the 1-based position with count.
        val s = (currentIndex + 1).toString() + "" + count
        val textWidth = textPaint.measureText(s)
        val metric = textPaint.fontMetrics
        val x = (canvas.width - textWidth) / 2f
        // The indicator is aligned with the left button if it exists, otherwise with the center
        // button, otherwise with the right one.
        val anchor = (if (leftButtonRect != null) leftButtonRect else centerButtonRect ?: rightButtonRect)!!
        // Centers the text vertically in the anchor button; ascent is negative. Example: top 735,
        // bottom 775, ascent -15, descent 5 gives 735 + (40 - 20) / 2 + 15 = 760.
        val baseline = anchor.top + (anchor.bottom - anchor.top - -metric.ascent - metric.descent) / 2f + -metric.ascent
        val h = DensityScaler.instance.dpToPx(20f)
        // Pads the text's box by 20 dp on every side, so the indicator is skipped even when it
        // only comes near a button.
        val bufferRect = RectF(x - h, baseline - -metric.ascent - h, x + textWidth + h, baseline + metric.descent + h)
        if (this.overlaps(bufferRect)) return
        canvas.drawText(s, x, baseline, textPaint)
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // The background is filled first, so the buttons and the indicator are painted over it.
        canvas.drawRect(0f, 0f, w, h, backgroundPaint!!)
        val padding = DensityScaler.instance.dpToPx(10f)
        if (leftButtonRect != null) {
            // The 10 dp inset matches the buttonPadding that onLayout added around each label.
            val x = leftButtonRect!!.left + padding
            val y = leftButtonRect!!.top + padding
            drawButton(canvas, leftButtonRect!!)
            leftButtonLabel!!.render(canvas, x, y)
        }
        if (centerButtonRect != null) {
            val x = centerButtonRect!!.left + padding
            val y = centerButtonRect!!.top + padding
            drawButton(canvas, centerButtonRect!!)
            centerButtonLabel!!.render(canvas, x, y)
        }
        if (rightButtonRect != null) {
            val x = rightButtonRect!!.left + padding
            val y = rightButtonRect!!.top + padding
            drawButton(canvas, rightButtonRect!!)
            rightButtonLabel!!.render(canvas, x, y)
        }
        drawPageIndicator(canvas)
        super.onDraw(canvas)
    }

    fun drawButton(canvas: Canvas, r: RectF) {
        // The corner radius is one fifteenth of the button height; for a 40 px button that is
        // about 2.67 px.
        val f = r.height() / 15f
        // Works on a copy, so the shared borderPaint keeps its stroke style for the outline drawn
        // next.
        val fill = Paint(borderPaint)
        fill.style = Paint.Style.FILL
        fill.color = Color.BLACK
        canvas.drawRoundRect(r, f, f, fill)
        canvas.drawRoundRect(r, f, f, borderPaint)
    }

    private fun handleTouch(event: MotionEvent): Boolean {
        // Consume touch events over the whole overlay when touch is disabled
        if (!touchEnabled) return true
        // Only react to presses made more than 300 ms after creation
        if (event.action == MotionEvent.ACTION_DOWN && System.currentTimeMillis() > creationTime + 300) {
            // If more than one rectangle contains the point, the result of the last matching
            // button decides.
            var dismiss = false
            if (leftButtonRect != null && leftButtonRect!!.contains(event.x, event.y)) {
                dismiss = callback!!(0)
            }
            if (centerButtonRect != null && centerButtonRect!!.contains(event.x, event.y)) {
                dismiss = callback!!(1)
            }
            if (rightButtonRect != null && rightButtonRect!!.contains(event.x, event.y)) {
                dismiss = callback!!(2)
            }
            if (dismiss) dialog!!.dismiss()
            // Consumes the press even outside the buttons; only ACTION_DOWN events past the delay
            // reach this return.
            return true
        }
        return false
    }

    /**
     * Used by drawPageIndicator to hide the indicator; it is open, so subclasses can add more
     * regions.
     */
    open fun overlaps(bufferRect: RectF): Boolean {
        if (leftButtonRect != null) if (RectF.intersects(leftButtonRect!!, bufferRect)) return true
        if (centerButtonRect != null) if (RectF.intersects(centerButtonRect!!, bufferRect)) return true
        if (rightButtonRect != null) if (RectF.intersects(rightButtonRect!!, bufferRect)) return true
        return false
    }

    companion object {
    }
}
