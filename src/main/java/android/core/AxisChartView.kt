/*
 * Draws a chart's coordinate axes, ticks, axis names and value labels on a gesture canvas, and
 * converts between chart values and pixels. setRange, setLabelRange and setSteps store the visible
 * extent and tick spacing; onLayoutChanged then turns the extent into xScale and yScale and,
 * unless setSteps was called, derives the tick steps itself. Every conversion and drawing method
 * measures from the view's center point, so center must be non-null before any of them runs.
 * drawAxis reads the scales, steps and label texts set earlier and only changes the paints it
 * owns.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.max
import kotlin.math.min

abstract class AxisChartView(context: Context?) : GestureCanvasView(context) {
    /**
     * Spacing between horizontal ticks; tickInterval spaces the horizontal value labels, and
     * labelInterval decides which ticks are drawn long.
     */
    var xStep: BigDecimal? = null
        private set
    var yTickStep: BigDecimal? = null
        private set
    var labelInterval: BigDecimal? = null
        private set
    private var labelStep: BigDecimal? = null
    /**
     * Spacing between vertical ticks; labelStep spaces the vertical value labels, and yTickStep
     * decides which vertical ticks are drawn long.
     */
    var gridStep: BigDecimal? = null
        private set
    private var tickInterval: BigDecimal? = null
    /**
     * maxValue and minValue are the vertical and horizontal half-extents of the visible range, not
     * the ends of one axis: the scale code spreads twice each value over the layout width.
     */
    var maxValue: BigDecimal? = null
        private set
    var minValue: BigDecimal? = null
        private set
    var rangeStart: BigDecimal? = null
        private set
    var rangeEnd: BigDecimal? = null
        private set
    private var bottomLabel: String? = null
    private var yLabel: String? = null
    /**
     * Pixels per chart unit, set in onLayoutChanged and never left below 1e-100, so the
     * pixel-to-value conversions never divide by zero.
     */
    var xScale = 0.0
        private set
    var yScale = 0.0
        private set
    private lateinit var textPaint2: Paint
    private lateinit var strokePaint: Paint
    private val labelRenderer = MathTextRenderer()
    /**
     * Set by setSteps; while false, onLayoutChanged computes the steps from the range on every
     * layout.
     */
    private var initialized = false
    /**
     * Set by a successful setRange; while false, a layout with both label-range ends set
     * recomputes the range from them.
     */
    private var rangeSet = false

    companion object {}

    init {
        initPaints()
    }

    private fun initPaints() {
        textPaint2 = Paint().apply {
            isAntiAlias = true
            textSize = ScreenUtils.instance.attrDimensionPixels(android.R.attr.textAppearanceSmall)
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)
        }
        // Copies the bold italic paint and shrinks it to 7/9 of its size; it is the second paint
        // handed to the label renderer.
        strokePaint = Paint(textPaint2).apply {
            isAntiAlias = true
            textSize = textPaint2.textSize * 7f / 9f
        }
    }

    /**
     * Stores all six spacings together and marks the steps as given, which stops onLayoutChanged
     * from replacing them. The arguments are not checked; a null step would fail later in the
     * BigDecimal arithmetic of the grid and drawing code.
     */
    fun setSteps(
        tickInterval: BigDecimal?,
        labelStep: BigDecimal?,
        xStep: BigDecimal?,
        gridStep: BigDecimal?,
        labelInterval: BigDecimal?,
        yTickStep: BigDecimal?,
    ) {
        this.tickInterval = tickInterval
        this.labelStep = labelStep
        this.xStep = xStep
        this.gridStep = gridStep
        this.labelInterval = labelInterval
        this.yTickStep = yTickStep
        initialized = true
    }

    fun setRange(min: BigDecimal, max: BigDecimal): Boolean {
        // The horizontal half-extent must be strictly positive, because xScale and scaleToWidth
        // divide by it.
        Assert.check(min.signum() == 1)
        val limits = BaseExpression.limits
        // Both values must lie inside the expression limits; otherwise nothing is stored, false is
        // returned and the previous range stays in effect.
        if (min >= limits.lowerBound && min <= limits.upperBound
            && max >= limits.lowerBound && max <= limits.upperBound
        ) {
            minValue = min
            maxValue = max
            rangeSet = true
            return true
        }
        return false
    }

    fun setLabelRange(start: BigDecimal?, end: BigDecimal?) {
        rangeStart = start
        rangeEnd = end
    }

    fun setXAxisLabel(label: String?) {
        bottomLabel = label
    }

    fun setYAxisLabel(label: String?) {
        yLabel = label
    }

    fun setBottomLabel(label: String?) = setXAxisLabel(label)

    fun setYLabel(label: String?) = setYAxisLabel(label)

    /** The size the view asks for (GestureCanvasView.setSizeRequest). */
    fun setSize(width: Int, height: Int) = setSizeRequest(width, height)

    /**
     * Maps a value to its distance from the center in pixels, the same result as multiplying by
     * xScale. Example: value 2, minValue 5, layout width 1000 gives 2 / 5 × 500 = 200.
     */
    fun scaleToWidth(value: BigDecimal): Double =
        value.divide(minValue, GestureCanvasView.mathContext).toDouble() * layoutWidth / 2

    override fun onLayoutChanged(changed: Boolean, changedSize: Boolean) {
        if (!rangeSet && rangeStart != null && rangeEnd != null) {
            // Without an explicit range, use the distance of the label range from the origin
            val adjusted: BigDecimal = try {
                // Combines the squares of both label-range ends; if the controller throws, the
                // larger of the two ends is used.
                val startSquared = controller.pow2(rangeStart!!, BigRealMath.two)
                val endSquared = controller.pow2(rangeEnd!!, BigRealMath.two)
                controller.reciprocalPower(controller.addValues(startSquared, endSquared), BigRealMath.two)
            } catch (e: CalcException) {
                var larger = rangeStart!!
                if (rangeEnd!! > larger) {
                    larger = rangeEnd!!
                }
                larger
            }
            // Adds 30 percent of margin and uses the same half-extent for both axes, so the label
            // range fits inside the view.
            minValue = adjusted.multiply(BigDecimal.valueOf(1.3f.toDouble()), GestureCanvasView.mathContext)
            maxValue = minValue
        }
        // A missing or zero extent falls back to five, since the scale computation below divides
        // by it.
        if (minValue == null || minValue!!.compareTo(BigDecimal.ZERO) == 0) {
            minValue = BigRealMath.five
        }
        if (maxValue == null || maxValue!!.compareTo(BigDecimal.ZERO) == 0) {
            maxValue = BigRealMath.five
        }
        val spanPixels = layoutWidth.toLong()
        // Half the layout width divided by the half-extent. Example: width 1000 and minValue 5
        // give 100 pixels per unit. yScale also uses the width, with maxValue in place of
        // minValue.
        xScale = BigDecimal.valueOf(spanPixels)
            .divide(minValue, GestureCanvasView.mathContext).divide(BigRealMath.two, GestureCanvasView.mathContext)
            .toDouble()
        if (xScale <= 1e-100) xScale = 1.0E-100
        yScale = BigDecimal.valueOf(spanPixels).divide(maxValue, GestureCanvasView.mathContext)
            .divide(BigRealMath.two, GestureCanvasView.mathContext)
            .toDouble()
        if (yScale <= 1e-100) yScale = 1.0E-100
        // The vertical steps are always decimal; the horizontal ones are multiples of pi when the
        // view is unlocked.
        if (!initialized) {
            computeYSteps()
            if (isUnlocked) adjustRange() else computeXSteps()
        }
        invalidate()
    }

    /**
     * Screen y grows downward, so the y conversions subtract from center.y while the x conversions
     * add to center.x.
     */
    fun valueToPixelX(x: BigDecimal): Double =
        center!!.x + xScale * x.toDouble()

    fun valueToPixelY(y: BigDecimal): Double =
        center!!.y - yScale * y.toDouble()

    fun toPixelX(d: Double): Double =
        center!!.x + xScale * d

    fun yFromValue(d: Double): Double =
        center!!.y - yScale * d

    fun pixelToXValue(d: Double): BigDecimal =
        BigDecimal.valueOf(d - center!!.x).divide(BigDecimal.valueOf(xScale), GestureCanvasView.mathContext)

    /**
     * Value at the left plot edge, divided by xStep, rounded up and multiplied back: the first
     * multiple of xStep at or right of that edge. Example: edge value -3.7 and xStep 1 give -3.
     */
    fun firstXGridValue(): BigDecimal =
        BigDecimal.valueOf((leftOffset.toDouble() - center!!.x) / xScale)
            .divide(xStep, GestureCanvasView.mathContext).setScale(0, RoundingMode.CEILING)
            .multiply(xStep)

    private fun firstMinorXValue(): BigDecimal =
        BigDecimal.valueOf((leftOffset.toDouble() - center!!.x) / xScale)
            .divide(tickInterval, GestureCanvasView.mathContext).setScale(0, RoundingMode.CEILING)
            .multiply(tickInterval)

    /**
     * Same rounding for the vertical axis, starting at the value of the bottom plot edge and
     * rounding upward, so iteration proceeds from the bottom toward the top.
     */
    fun firstYGridValue(): BigDecimal {
        val bottom = (topOffset + layoutHeight).toDouble()
        return BigDecimal.valueOf(-(bottom - center!!.y) / yScale)
            .divide(gridStep, GestureCanvasView.mathContext).setScale(0, RoundingMode.CEILING)
            .multiply(gridStep)
    }

    private fun firstMinorYValue(): BigDecimal {
        val bottom = (topOffset + layoutHeight).toDouble()
        return BigDecimal.valueOf(-(bottom - center!!.y) / yScale)
            .divide(labelStep, GestureCanvasView.mathContext).setScale(0, RoundingMode.CEILING)
            .multiply(labelStep)
    }

    fun pixelYToValue(d: Double): BigDecimal =
        BigDecimal.valueOf(center!!.y - d).divide(BigDecimal.valueOf(yScale), GestureCanvasView.mathContext)

    /**
     * Returns -1, 0 or 1 for a pixel left of, at or right of the center; drawAxis passes the
     * clamped axis position, so a nonzero result means the origin lies off the visible range on
     * that axis.
     */
    fun compareX(d: Double): Int {
        val point = center!!
        return when {
            d < point.x -> -1
            d > point.x -> 1
            else -> 0
        }
    }

    fun compareY(d: Double): Int {
        val point = center!!
        return when {
            d < point.y -> -1
            d > point.y -> 1
            else -> 0
        }
    }

    /**
     * Returns 20 dp; labelGap returns 6 dp.
     */
    fun tickSize(): Float = ScreenUtils.instance.dpToPx(5f) * 4f

    fun labelGap(): Float = ScreenUtils.instance.dpToPx(5f) * 1.2f

    /** Pixel x of the vertical axis, kept inside the padded view. */
    fun xOrigin(): Double {
        // The margin is 12.5 dp, so the axis line stays clear of the padded border even when the
        // origin is far off-screen.
        val margin = ScreenUtils.instance.dpToPx(5f).toDouble() * 2.5f
        return min(max(center!!.x, paddingLeft + margin), width - paddingRight - margin)
    }

    /** Pixel y of the horizontal axis, kept inside the padded view. */
    fun yOrigin(): Double {
        val margin = ScreenUtils.instance.dpToPx(5f).toDouble() * 2.5f
        return min(max(center!!.y, paddingTop + margin), height - paddingBottom - margin)
    }

    // Picks the vertical tick steps from the magnitude of the vertical range.
    private fun computeYSteps() {
        // Scales maxValue by 10^-exponent and picks a 1-2-5 pattern. Example with exponent 0: a
        // scaled value of 7 gives gridStep 1 and labelStep 2; 3 gives 1 and 1; 1.5 lowers the
        // exponent to -1 and gives gridStep 0.1 and labelStep 0.5.
        var exponent = controller.getDecimalExponent(maxValue!!)
        val one = BigDecimal.ONE
        val scaledDecimal = maxValue!!.multiply(one.scaleByPowerOfTen(-exponent), GestureCanvasView.mathContext)
        val factor = if (scaledDecimal > BigRealMath.five) {
            BigRealMath.two
        } else if (scaledDecimal > BigRealMath.two) {
            one
        } else {
            exponent--
            BigRealMath.five
        }
        gridStep = one.scaleByPowerOfTen(exponent)
        labelStep = factor.multiply(gridStep, GestureCanvasView.mathContext)
        yTickStep = labelStep
    }

    // Picks the horizontal tick steps from the magnitude of the given range.
    fun computeXSteps(decimal: BigDecimal = minValue!!) {
        var exponent = controller.getDecimalExponent(decimal)
        val one = BigDecimal.ONE
        val scaledDecimal = decimal.multiply(one.scaleByPowerOfTen(-exponent), GestureCanvasView.mathContext)
        val factor = if (scaledDecimal > BigRealMath.five) {
            BigRealMath.two
        } else if (scaledDecimal > BigRealMath.two) {
            one
        } else {
            exponent--
            BigRealMath.five
        }
        xStep = one.scaleByPowerOfTen(exponent)
        tickInterval = factor.multiply(xStep, GestureCanvasView.mathContext)
        labelInterval = tickInterval
    }

    // Horizontal steps as multiples or binary fractions of pi.
    private fun adjustRange() {
        // Measures the half-extent in multiples of pi; above two it takes decimal steps on that
        // count and multiplies them back by pi.
        val rangeInUnits = controller.divideValues(minValue!!, BigRealMath.pi)
        if (rangeInUnits > BigRealMath.two) {
            computeXSteps(rangeInUnits)
            xStep = controller.multiplyValues(xStep!!, BigRealMath.pi)
            tickInterval = controller.multiplyValues(tickInterval!!, BigRealMath.pi)
            labelInterval = tickInterval
            return
        }
        // For smaller ranges the steps are powers of two times pi. Example: minValue equal to pi
        // gives a count of 1, log2 of 1 is 0, power 1, so labels are spaced pi/2 apart and ticks
        // pi divided by minorTickDivisor.
        val exponent = controller.roundScaled(controller.logBase(BigRealMath.two, rangeInUnits))
        val power = controller.pow2(BigRealMath.two, exponent)
        xStep = controller.multiplyValues(controller.divideValues(power, BigRealMath.minorTickDivisor), BigRealMath.pi)
        tickInterval = controller.multiplyValues(controller.divideValues(power, BigRealMath.two), BigRealMath.pi)
        labelInterval = tickInterval
    }

    fun drawAxis(canvas: Canvas, withAxisNames: Boolean, withArrows: Boolean) {
        val plotWidth = layoutWidth
        val plotHeight = layoutHeight
        val plotLeft = leftOffset
        val plotTop = topOffset
        val scale = ScreenUtils.instance
        val tickLength: Double = scale.dpToPx(8f).toDouble()
        val labelDistance: Double = scale.dpToPx(5f).toDouble()
        val two = 2.0
        val halfStep: Double = tickLength / two
        val paintAsc: Double = -textPaint2.ascent().toDouble()
        val paintDesc: Double = textPaint2.descent().toDouble()
        val unit: Float = scale.dpToPx(5f)
        val paintMetrics: Double = paintAsc + paintDesc
        val axisX = xOrigin()
        val axisY = yOrigin()
        // The stroke width is one dp truncated to whole pixels, and the thicker break marks below
        // are multiples of it.
        val baseTickPx: Float = scale.dpToPx(1f).toInt().toFloat()
        textPaint2.strokeWidth = baseTickPx
        val accent: Int = scale.getScaleStyle(Theme.BLUE)!!.getInteger("")!!
        textPaint2.strokeWidth = baseTickPx
        textPaint2.color = accent
        val xPx: Float = axisX.toFloat()
        val yPx: Float = axisY.toFloat()

        // Vertical axis, broken when the origin lies outside the plot vertically
        val ySide = compareY(axisY)
        if (ySide == 0) {
            canvas.drawLine(xPx, (plotTop + plotHeight).toFloat(), xPx, plotTop.toFloat(), textPaint2)
        } else {
            val gap = unit * 1.2f
            val breakStart = if (ySide == -1) yPx - unit * 4f - gap else yPx + unit * 4f
            canvas.drawLine(xPx, plotTop.toFloat(), xPx, breakStart, textPaint2)
            val breakEnd = breakStart + gap
            canvas.drawLine(xPx, breakEnd, xPx, (plotTop + plotHeight).toFloat(), textPaint2)
            textPaint2.strokeWidth = baseTickPx * 2.5f
            val len = unit * 1.5f
            // Equals len; each slanted stroke rises and runs by the same amount. The stroke width
            // is restored afterward because the tick and label code reuses this paint.
            val delta = len / 2f * 2f
            val rightX = xPx + len
            val leftX = xPx - len
            canvas.drawLine(rightX, breakStart - delta, leftX, breakStart + delta, textPaint2)
            canvas.drawLine(rightX, breakEnd - delta, leftX, breakEnd + delta, textPaint2)
            textPaint2.strokeWidth = baseTickPx
        }

        // Horizontal axis, broken when the origin lies outside the plot horizontally
        val xSide = compareX(axisX)
        if (xSide == 0) {
            canvas.drawLine(plotLeft.toFloat(), yPx, (plotLeft + plotWidth).toFloat(), yPx, textPaint2)
        } else {
            val gap = unit * 1.2f
            val breakStart = if (xSide == -1) xPx - unit * 4f - gap else xPx + unit * 4f
            canvas.drawLine(plotLeft.toFloat(), yPx, breakStart, yPx, textPaint2)
            val breakEnd = breakStart + gap
            canvas.drawLine(breakEnd, yPx, (plotLeft + plotWidth).toFloat(), yPx, textPaint2)
            textPaint2.strokeWidth = baseTickPx * 2.5f
            val len = unit * 1.5f
            val delta = len / 2f * 2f
            val bottomY = yPx + len
            val topY = yPx - len
            canvas.drawLine(breakStart - delta, bottomY, breakStart + delta, topY, textPaint2)
            canvas.drawLine(breakEnd - delta, bottomY, breakEnd + delta, topY, textPaint2)
            textPaint2.strokeWidth = baseTickPx
        }

        // Arrowheads sit at the top of the vertical axis and the right end of the horizontal axis,
        // each as two one-unit strokes.
        if (withArrows) {
            val topY = plotTop.toFloat()
            val arrowBaseY = topY + unit
            canvas.drawLine(xPx - unit, arrowBaseY, xPx, topY, textPaint2)
            canvas.drawLine(xPx + unit, arrowBaseY, xPx, topY, textPaint2)
            val arrowX = (plotLeft + plotWidth).toFloat()
            val arrowBaseX = arrowX - unit
            canvas.drawLine(arrowBaseX, yPx - unit, arrowX, yPx, textPaint2)
            canvas.drawLine(arrowBaseX, yPx + unit, arrowX, yPx, textPaint2)
        }

        // Ticks on the horizontal axis
        val minorTick = scale.dpToPx(1.2f)
        val majorTick = scale.dpToPx(3f)
        // Walks from the first grid value in xStep increments until the computed pixel passes
        // xLimit. A value rejected by isUnusable is skipped without updating xPixel.
        var xTickValue = firstXGridValue()
        val contentRight = (width - paddingRight).toFloat()
        val plotRight = plotLeft + plotWidth
        val plotRightLimit = plotRight - unit
        var xLimit = min(contentRight, plotRightLimit).toDouble()
        // With a broken axis, ticks within six units of the break are skipped: on the left of it
        // through xLimit, on the right through xStart.
        if (xSide == -1) {
            xLimit = min(xLimit, (xPx - unit * 6f).toDouble())
        }
        var labelLeft = 0.0
        var xStart = if (xSide == 1) (xPx + unit * 6f).toDouble() else 0.0
        var xPixel = 0.0
        while (xPixel <= xLimit) {
            if (!BigRealMath.isUnusable(xTickValue)) {
                xPixel = valueToPixelX(xTickValue)
                if (xPixel > xStart && xPixel < xLimit) {
                    val px = xPixel.toFloat()
                    // A tick is long (3 dp half-length) when isMajorTick accepts its value divided
                    // by labelInterval, otherwise short (1.2 dp).
                    if (BigRealMath.isMajorTick(xTickValue.divide(labelInterval, GestureCanvasView.mathContext))) {
                        canvas.drawLine(px, yPx - majorTick, px, yPx + majorTick, textPaint2)
                    } else {
                        canvas.drawLine(px, yPx - minorTick, px, yPx + minorTick, textPaint2)
                    }
                }
            }
            xTickValue = xTickValue.add(xStep)
        }

        // Ticks on the vertical axis
        var yTickValue = firstYGridValue()
        var yTop = (paddingTop + unit).toDouble()
        if (ySide == 1) {
            yTop = max(yTop, (yPx + unit * 6f).toDouble())
        }
        var yBottom = (height - paddingBottom).toDouble()
        if (ySide == -1) {
            yBottom = min(yBottom, (yPx - unit * 6f).toDouble())
        }
        // Vertical values increase while their pixels decrease, so the loop starts at the view
        // height and ends once a tick rises above yTop.
        var yPixel = height.toDouble()
        while (yPixel >= yTop) {
            if (!BigRealMath.isUnusable(yTickValue)) {
                yPixel = valueToPixelY(yTickValue)
                if (yPixel > yTop && yPixel < yBottom) {
                    val py = yPixel.toFloat()
                    if (BigRealMath.isMajorTick(yTickValue.divide(yTickStep, GestureCanvasView.mathContext))) {
                        canvas.drawLine(xPx - majorTick, py, xPx + majorTick, py, textPaint2)
                    } else {
                        canvas.drawLine(xPx - minorTick, py, xPx + minorTick, py, textPaint2)
                    }
                }
            }
            yTickValue = yTickValue.add(gridStep)
        }

        // Axis names
        val labelUnit = scale.dpToPx(10f).toDouble()
        val labelPadding = scale.dpToPx(8f).toDouble()
        textPaint2.textSize = scale.attrDimensionPixels(android.R.attr.textAppearanceSmall)
        textPaint2.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)
        var bottomLabelAbove = false
        var yLabelRight = false
        var yLabelAtBottom = false
        var bottomLabelAtLeft = false
        var bottomLabelWidth = 0.0
        if (withAxisNames) {
            if (bottomLabel != null) {
                // The horizontal axis name goes below the axis if the axis hugs the top, above it
                // if the axis hugs the bottom, and otherwise above unless rangeEnd is set and not
                // positive.
                bottomLabelAbove = when {
                    axisY < paddingTop + paintMetrics -> false
                    axisY > height - paddingBottom - paintMetrics -> true
                    else -> {
                        val end = rangeEnd
                        end == null || BigRealMath.isPositive(end)
                    }
                }
                val labelY = if (bottomLabelAbove) axisY - paintDesc - labelPadding else axisY + paintAsc + labelPadding
                bottomLabelWidth = textPaint2.measureText(bottomLabel).toDouble()
                var labelX = plotRight - bottomLabelWidth
                // The name is right-aligned to the plot; if that would reach the vertical axis
                // (plus the break allowance), it moves to the left edge and the flag makes the
                // value labels leave room for it.
                if (labelX <= axisX + (if (ySide != 0) unit * 1.5f else 0f)) {
                    labelX = plotLeft.toDouble()
                    bottomLabelAtLeft = true
                }
                canvas.drawText(bottomLabel!!, labelX.toFloat(), labelY.toFloat(), textPaint2)
            }
            if (yLabel != null) {
                val labelWidth = labelUnit + textPaint2.measureText(yLabel)
                // The vertical axis name goes to the right of the axis when the axis is near the
                // left border, to the left when near the right border, and otherwise to the right
                // unless rangeStart is set and not positive.
                yLabelRight = when {
                    axisX < paddingLeft + labelWidth -> true
                    axisX > width - paddingRight - labelWidth -> false
                    else -> {
                        val start = rangeStart
                        start == null || BigRealMath.isPositive(start)
                    }
                }
                val labelX = if (yLabelRight) {
                    axisX + labelUnit
                } else {
                    axisX - labelUnit - textPaint2.measureText(yLabel)
                }
                var labelY = plotTop + paintAsc
                // Placed at the top of the plot, or at the bottom when the top spot would touch
                // the horizontal axis.
                if (labelY + paintDesc >= axisY - (if (xSide != 0) unit * 1.5f else 0f)) {
                    labelY = height - paddingBottom - paintDesc
                    yLabelAtBottom = true
                }
                canvas.drawText(yLabel!!, labelX.toFloat(), labelY.toFloat(), textPaint2)
            }
        }

        // Values along the horizontal axis
        textPaint2.textSize = scale.attrDimensionPixels(android.R.attr.textAppearanceSmall)
        textPaint2.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        val unlocked = isUnlocked
        val labelHeight = labelRenderer.lineHeight(textPaint2, unlocked, tickInterval!!)
        textPaint2.color = accent
        strokePaint.color = accent
        val end = rangeEnd
        // Value labels go above the axis when rangeEnd is not positive or when they would not fit
        // below it.
        val xLabelsAbove = (end != null && !BigRealMath.isPositive(end)) ||
            axisY > height - paddingBottom - labelHeight
        var xLabelValue = firstMinorXValue()
        var xLabelLimit = min(xLimit, plotRightLimit.toDouble())
        var lastLabelRight: Double
        // When the axis name shares their side, the labels start after it (name at the left) or
        // stop before it (name at the right).
        if (bottomLabel != null && xLabelsAbove == bottomLabelAbove) {
            if (bottomLabelAtLeft) {
                lastLabelRight = plotLeft + bottomLabelWidth + halfStep
            } else {
                xLabelLimit = min(xLabelLimit, plotRight - bottomLabelWidth - halfStep)
                lastLabelRight = 0.0
            }
        } else {
            lastLabelRight = 0.0
        }
        while (labelLeft < xLabelLimit) {
            if (!BigRealMath.isUnusable(xLabelValue)) {
                val center = valueToPixelX(xLabelValue)
                val layout = labelRenderer.measureItem(controller, xLabelValue, textPaint2, strokePaint, unlocked, tickInterval!!)
                val labelWidth = layout.width
                // negativeWidth shifts the label so the number itself, not any leading minus sign,
                // is centered on the tick.
                labelLeft = center - (layout.width / 2 + layout.negativeWidth)
                // Raising xStart to the last drawn label's right edge plus tickLength keeps
                // neighbouring labels from overlapping; a label that does not fit is skipped and
                // the next one is tried.
                xStart = max(xStart, lastLabelRight + tickLength)
                if (labelLeft > xStart) {
                    val labelRight = labelLeft + labelWidth
                    // A label is also skipped when it would come within halfStep of the vertical
                    // axis.
                    if (labelRight < xLabelLimit && (labelLeft - halfStep >= axisX || labelRight + halfStep <= axisX)) {
                        val baseY = if (xLabelsAbove) {
                            axisY - labelHeight - labelDistance
                        } else {
                            axisY + labelDistance
                        }
                        val labelY = baseY + layout.baselineShift
                        labelRenderer.drawMeasuredText(canvas, labelLeft.toFloat(), labelY.toFloat(), textPaint2, strokePaint, layout)
                        lastLabelRight = labelRight
                    }
                }
            }
            xLabelValue = xLabelValue.add(tickInterval)
        }

        // Values along the vertical axis
        var yLabelValue = firstMinorYValue()
        textPaint2.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        val start = rangeStart
        val yLabelsLeft: Boolean
        val yLabelX: Double
        // Value labels go to the right of the axis when rangeStart is not positive, otherwise to
        // its left if the first label's width fits between the padding and the axis.
        if (start != null && !BigRealMath.isPositive(start)) {
            yLabelX = axisX + tickLength
            yLabelsLeft = false
        } else {
            val leftEdge = paddingLeft.toFloat()
            val firstLayout = labelRenderer.measureItem(controller, yLabelValue, textPaint2, strokePaint, false, tickInterval!!)
            if (axisX >= leftEdge + firstLayout.width) {
                yLabelX = axisX - tickLength
                yLabelsLeft = true
            } else {
                yLabelX = axisX + tickLength
                yLabelsLeft = false
            }
        }
        // Equals (ascent − descent) / 2, moving the baseline so the text is vertically centered on
        // its tick. Example: ascent 20 and descent 6 give 7.
        val centerShift = -paintMetrics / two + paintAsc
        var yLabelBottom = paddingTop + plotHeight - paintDesc
        var yLabelTop = max(yTop, paddingTop + paintAsc)
        // The flags differ only when the vertical axis name is on the same side as these labels;
        // then its line plus halfStep is kept free at the top or bottom.
        if (yLabel != null && yLabelRight != yLabelsLeft) {
            if (yLabelAtBottom) {
                yLabelBottom -= paintMetrics + halfStep
            } else {
                yLabelTop = paddingTop + paintMetrics + paintAsc + halfStep
            }
        }
        val yLabelLimit = min(yBottom, yLabelBottom)
        var labelY = height.toDouble()
        while (labelY >= yLabelTop) {
            if (!BigRealMath.isUnusable(yLabelValue)) {
                labelY = valueToPixelY(yLabelValue) + centerShift
                val layout = labelRenderer.measureItem(controller, yLabelValue, textPaint2, strokePaint, false, tickInterval!!)
                val labelX = if (yLabelsLeft) yLabelX - layout.width else yLabelX
                // Labels within one line height plus halfStep of the horizontal axis are skipped
                // so they do not cover it.
                if (labelY > yLabelTop && labelY < yLabelLimit &&
                    (labelY - paintMetrics - paintAsc - halfStep >= axisY || labelY + paintMetrics + paintDesc + halfStep <= axisY)
                ) {
                    labelRenderer.drawMeasuredText(canvas, labelX.toFloat(), labelY.toFloat(), textPaint2, strokePaint, layout)
                }
            }
            yLabelValue = yLabelValue.add(labelStep)
        }
    }

    fun drawDashedLine(canvas: Canvas, x1: Double, y1: Double, x2: Double, y2: Double, dashLength: Float, paint: Paint) {
        // The dash length is given in dp and truncated to whole pixels, with equal dash and gap.
        // The caller's paint keeps the dash effect and stroke style after the call, and the
        // endpoints are truncated to whole pixels.
        val dashLengthPx: Float = ScreenUtils.instance.dpToPx(dashLength).toInt().toFloat()
        paint.pathEffect = android.graphics.DashPathEffect(floatArrayOf(dashLengthPx, dashLengthPx), 0.0f)
        paint.style = Paint.Style.STROKE
        val linePath = android.graphics.Path()
        linePath.moveTo(x1.toInt().toFloat(), y1.toInt().toFloat())
        linePath.lineTo(x2.toInt().toFloat(), y2.toInt().toFloat())
        canvas.drawPath(linePath, paint)
    }
}
