package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.max
import kotlin.math.min

/**
 * A compact horizontal number ruler that draws the intervals of an [IntervalSet]
 * together with their endpoint handles.
 *
 * The shown range is widened by [EXTEND_RATIO] on each side, or narrowed by
 * [INSET_RATIO] on each side when [reversed] is set.
 */
class TickRulerView (
        context: Context) : GestureCanvasView (context) {
    companion object {
        val MIN_VALUE = Arithmetic.util.five().negate()
        val MAX_VALUE = Arithmetic.util.five()
        const val EXTEND_RATIO = 0.25f
        const val INSET_RATIO = 0.05f
        const val ARROW_LENGTH_RATIO = 0.7f
        const val ARROW_SIZE = 15f
    }
    lateinit var model: IntervalSet
    var reversed = false

    /** Start value currently drawn on the ruler. */
    private lateinit var rangeStart: BigDecimal

    /** End value currently drawn on the ruler. */
    private lateinit var rangeEnd: BigDecimal

    /** Total span of the ruler (rangeEnd - rangeStart). */
    private lateinit var rangeSpan: BigDecimal

    /** Pixels per unit value, updated on layout changes. */
    private var pixelsPerUnit = 0.0

    /** Value spacing for minor ticks. */
    private lateinit var minorStep: BigDecimal

    /** Value spacing for labels. */
    private lateinit var labelStep: BigDecimal

    /** Value spacing for major ticks. */
    private lateinit var majorTickStep: BigDecimal

    private lateinit var textPaint: Paint
    private lateinit var linePaint: Paint
    private lateinit var tickPaint: Paint
    private lateinit var circlePaint: Paint
    private lateinit var labelPaint: Paint

    init {initPaints()}

    private fun initPaints() {
        val scaler = DensityScaler
        val padding = scaler.dpToPx(15f)
        setPadding(padding.toInt(), padding.toInt(), padding.toInt(), padding.toInt())
        textPaint = Paint().apply {
            isAntiAlias = true
            textSize = scaler.getAttrDimensionPixels(android.R.attr.textAppearanceSmall).toFloat()
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)
        }
        val style = scaler.getScaleStyle(ColorScheme.DEFAULT)!!
        linePaint = Paint().apply {
            isAntiAlias = true
            this.style = Paint.Style.STROKE
            color = style.getInteger("")!!
            strokeWidth = scaler.dpToPx(2f)
            strokeCap = Paint.Cap.ROUND
        }
        tickPaint = Paint(linePaint).apply {strokeWidth = scaler.dpToPx(1f)}
        circlePaint = Paint(tickPaint).apply {this.style = Paint.Style.FILL_AND_STROKE}
        labelPaint = Paint(textPaint).apply {
            isAntiAlias = true
            textSize *= 0.7777778f
        }
        // Fixed height: room for the ruler plus one line of text
        val contentHeight = scaler.dpToPx(37f) + -textPaint.ascent() + textPaint.descent()
        setSizeRequest(Int.MAX_VALUE, contentHeight.toInt())
    }

    fun setData(model: IntervalSet, reversed: Boolean) {
        this.model = model
        this.reversed = reversed
        computeRange()
        computeStep()
    }

    /**
     * Computes the value range shown on the ruler, even when the [model] is unbounded.
     */
    private fun computeRange() {
        val items = model.items
        val start: BigDecimal
        val end: BigDecimal
        if (items.size == 1) {
            val only = items [0]
            if (Arithmetic2.isUnboundedLow(only.first!!)) {
                if (Arithmetic2.isUnboundedHigh(only.second!!)) {
                    start = MIN_VALUE
                    end = MAX_VALUE
                } else {
                    end = only.threshold!!
                    start = end.subtract(Arithmetic.util.five())
                }
            } else if (Arithmetic2.isUnboundedHigh(only.second!!)) {
                start = only.limit!!
                end = start.add(Arithmetic.util.five())
            } else {
                start = only.limit!!
                end = only.threshold!!
            }
        } else {
            val first = items [0]
            start = if (Arithmetic2.isUnboundedLow(first.first!!)) first.threshold!! else first.limit!!
            val last = items [items.size - 1]
            end = if (Arithmetic2.isUnboundedHigh(last.second!!)) last.limit!! else last.threshold!!
        }
        val span = end.subtract(start)
        val range = if (span.abs().toDouble() < 1e-7) {MAX_VALUE.subtract(MIN_VALUE)} else {span}
        if (reversed) {
            val inset = range.multiply(BigDecimal(INSET_RATIO.toString()))
            rangeStart = start.add(inset)
            rangeEnd = end.subtract(inset)
        } else {
            val extend = range.multiply(BigDecimal(EXTEND_RATIO.toString()))
            rangeStart = start.subtract(extend)
            rangeEnd = end.add(extend)
        }
        rangeSpan = rangeEnd.subtract(rangeStart)
    }

    /**
     * Returns the first value that is a multiple of [labelStep] and lies at or after [rangeStart].
     */
    private fun firstLabelValue() =
        rangeStart.divide(labelStep, mathContext).setScale(0, RoundingMode.CEILING).multiply(labelStep)

    /**
     * Returns the first value that is a multiple of [minorStep] and lies at or after [rangeStart].
     */
    fun firstTickValue() =
        rangeStart.divide(minorStep, mathContext).setScale(0, RoundingMode.CEILING).multiply(minorStep)

    fun valueToX(x: BigDecimal) =
        x.subtract(rangeStart).toFloat() * pixelsPerUnit.toFloat() + paddingLeft

    val topOffset2: Float
        get() = DensityScaler.dpToPx(12f) + paddingTop

    /** Center y coordinate of the horizontal line. */
    val lineY: Float
        get() = topOffset2 + DensityScaler.dpToPx(22f)

    /**
     * Draws the horizontal line, major/minor tick marks, and numeric tick labels.
     */
    fun drawTicks(canvas: Canvas) {
        val left = leftOffset
        val scaler = DensityScaler

        // Horizontal line
        val center = lineY
        val offset = scaler.dpToPx(5f)
        val rulerWeight = scaler.dpToPx(1f).toInt().toFloat()
        textPaint.strokeWidth = rulerWeight
        val style = scaler.getScaleStyle(ColorScheme.DEFAULT)!!
        val color = style.getInteger("")!!
        textPaint.strokeWidth = rulerWeight
        textPaint.color = color
        canvas.drawLine(left.toFloat(), center, (left + layoutWidth).toFloat(), center, textPaint)

        // Tick marks
        val minorHeight = scaler.dpToPx(1.2f)
        val majorHeight = scaler.dpToPx(3f)
        var value = firstTickValue()
        val end = min((width - paddingRight ).toFloat(), (left + layoutWidth).toFloat())
        var minX = paddingLeft.toFloat()
        var position = 0f
        while (position <= end) {
            position = valueToX (value)
            // Keep ticks within the visible horizontal area.
            if (position > minX && position < end) {
                // Major ticks are aligned with the major tick step, minor ticks with the minor step.
                if (Arithmetic.util.isInteger(value.divide(majorTickStep, mathContext))) {
                    canvas.drawLine(position, center - majorHeight, position, center + majorHeight, textPaint)
                } else {
                    canvas.drawLine(position, center - minorHeight, position, center + minorHeight, textPaint)
                }
            }
            value = value.add(minorStep)
        }

        // labels
        // make sure the font is not italic
        textPaint.textSize = scaler.getAttrDimensionPixels(android.R.attr.textAppearanceSmall).toFloat()
        textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        val unlocked = isUnlocked
        textPaint.color = color
        labelPaint.color = color
        value = firstLabelValue()
        val labelEnd = min(end, (left + layoutWidth).toFloat())
        var lastTextEnd = 0f
        var nextX = 0f
        while (nextX < labelEnd) {
            val anchorX = valueToX(value)
            val textItem = MathTextRenderer().measureItem(controller, value, textPaint, labelPaint, unlocked, labelStep)
            val textWidth = textItem.fullWidth
            // Center the label on its tick; use measured text width to avoid overlaps.
            nextX = anchorX - (textItem.width / 2 + textItem.negativeWidth)
            // Ensure labels do not overlap horizontally even for wide strings.
            minX = max(minX, lastTextEnd + offset)
            if (nextX > minX && nextX + textWidth < labelEnd) {
                lastTextEnd = nextX + textWidth
                val baseline = center + offset + textItem.baselineShift
                MathTextRenderer().drawMeasuredText(canvas, nextX, baseline, textPaint, labelPaint, textItem)
            }
            value = value.add(labelStep)
        }
    }

    /**
     * Draws an endpoint handle circle at ([x], [cy]).
     *
     * [closed] selects the fill color of the circle.
     */
    fun drawHandle(canvas: Canvas, x: Float, cy: Float, closed: Boolean) {
        val radius = DensityScaler.dpToPx(5f)
        val style = DensityScaler.getScaleStyle(ColorScheme.DEFAULT)!!
        if (closed) {
            circlePaint.color = style.getInteger("")!!
        } else {
            circlePaint.color = style.getInteger("")!!
        }
        canvas.drawCircle(x, cy, radius, circlePaint)
        canvas.drawCircle(x, cy, radius, tickPaint)
    }

    override fun drawContent(canvas: Canvas) {
        drawBorder(canvas)
        canvas.save()
        canvas.clipRect(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
        drawTicks(canvas)
        drawSeries(canvas)
        canvas.restore()
    }

    /**
     * Draws each interval as a line segment with circular endpoint handles.
     *
     * Unbounded ends are drawn as arrows; for single-endpoint half-lines only
     * one handle is drawn.
     */
    fun drawSeries(canvas: Canvas) {
        val centerY = topOffset2
        for (interval in model.items) {
            val startInfinite = Arithmetic2.isUnboundedLow(interval.first!!)
            val endInfinite = Arithmetic2.isUnboundedHigh(interval.second!!)
            val startX = if (startInfinite && !endInfinite) {
                Float.NEGATIVE_INFINITY
            } else {
                val sources = (if (startInfinite) MIN_VALUE else interval.limit!!)
                valueToX(sources)
            }
            val endX = if (endInfinite && !startInfinite) {
                Float.POSITIVE_INFINITY
            } else {
                val sources = (if (endInfinite) MAX_VALUE else interval.threshold!!)
                valueToX(sources)
            }

            if (startInfinite) {
                val quater = (endX - paddingLeft) * ARROW_LENGTH_RATIO
                val x1 = if (endInfinite) startX else endX - quater
                val s = DensityScaler.dpToPx(ARROW_SIZE)
                canvas.drawLine(x1, centerY, endX, centerY, linePaint)
                canvas.drawLine(x1, centerY, x1 + s, centerY - s / 2, linePaint)
                canvas.drawLine(x1, centerY, x1 + s, centerY + s / 2, linePaint)
            } else {
                canvas.drawLine(startX, centerY, startX, lineY, linePaint)
            }
            if (endInfinite) {
                val quater = (width - paddingRight - startX) * ARROW_LENGTH_RATIO
                val x1 = if (startInfinite) endX else startX + quater
                val s = DensityScaler.dpToPx(ARROW_SIZE)
                canvas.drawLine(startX, centerY, x1, centerY, linePaint)
                canvas.drawLine(x1, centerY, x1 - s, centerY - s / 2, linePaint)
                canvas.drawLine(x1, centerY, x1 - s, centerY + s / 2, linePaint)
            } else {
                canvas.drawLine(endX, centerY, endX, lineY, linePaint)
            }
            if (!startInfinite && !endInfinite) {
                canvas.drawLine(startX, centerY, endX, centerY, linePaint)
            }
            if (!startInfinite) {
                drawHandle(canvas, startX, centerY, interval.isFirstClosed())
            }
            if (!endInfinite) {
                drawHandle(canvas, endX, centerY, interval.isSecondClosed())
            }
        }
    }

    /**
     * Picks the tick and label steps from the decimal magnitude of [rangeSpan].
     */
    private fun computeStep() {
        val util = Arithmetic.util
        val exponent = util.getCurrentArithmetic().getDecimalExponent(rangeSpan)
        val norm = BigDecimal.ONE.scaleByPowerOfTen(-exponent)
        val relativeStep = rangeSpan.multiply(norm, mathContext)
        var labelStep: BigDecimal
        val power: Int
        if (relativeStep > util.five()) {
            labelStep = util.two()
            power = exponent
        } else if (relativeStep > util.two()) {
            labelStep = BigDecimal.ONE
            power = exponent
        } else {
            labelStep = util.five()
            power = exponent - 1
        }
        minorStep = BigDecimal.ONE.scaleByPowerOfTen(power)
        this.labelStep = labelStep.multiply(minorStep, mathContext)
        majorTickStep = this.labelStep
    }

    override fun onLayoutChanged(sizeChanged: Boolean, initial: Boolean) {
        pixelsPerUnit = layoutWidth / rangeSpan.toDouble()
    }
}
