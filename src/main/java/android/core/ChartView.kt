/*
 * Draws a chart on top of BaseChartView: an optional grid, each data-source segment as sampled
 * line pieces, an optional filled band between a curve and the zero line, plotted points and a
 * dashed vertical cursor. drawContent clips to the padded area for the grid and the base content,
 * then draws the axes unclipped. drawOverlay walks the data source's groups, gives each a style
 * colour and hands each segment to drawSeries, then draws points and cursor. Grid start, snapping,
 * anchor, targets and scale are read from and written to AppSettings2, so those values live in
 * that settings object.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import java.math.BigDecimal

class ChartView(context: Context?, dataSource: PatternRule, indoorChart: Boolean) : BaseChartView(context, dataSource, indoorChart) {

    /**
     * Paint for the filled band in drawSeries; its colour is switched between colorAbove and
     * colorBelow for each piece.
     */
    var fillPaint: Paint

    /**
     * Band colours for pieces whose curve end is on or above the zero line on screen, and below
     * it; both are read once from the chart style in init.
     */
    var colorAbove: Int = 0
    var colorBelow: Int = 0

    /**
     * The !! calls throw if the chart style or its colour entries are missing, so construction
     * fails at that point.
     */
    init {
        val colorScheme = DensityScaler.instance.getScaleStyle(StyleKey.CHART)!!

        fillPaint = Paint()
        fillPaint.style = Paint.Style.FILL
        colorBelow = colorScheme.getInteger("")!!
        colorAbove = colorScheme.getInteger("")!!
    }

    /** Whether the chart draws its grid; the result views that plot a function turn it on ([showGrid]). */
    var gridShown: Boolean = false

    /**
     * Sets the flag and calls invalidate so the next draw pass includes the grid.
     */
    fun showGrid() {
        gridShown = true
        invalidate()
    }

    /**
     * Draws vertical lines left to right up to the right padding edge, then horizontal lines
     * upward to the top padding. Lines whose value is a whole multiple of labelInterval (x) or
     * yTickStep (y) use thinPaint, the rest gridPaint; with xStep 0.5 and labelInterval 1, the
     * values 0, 0.5 and 1 get thin, grid and thin.
     */
    fun drawGrid(canvas: Canvas) {
        if (!gridShown) return
        if (AppSettings2.isGridEnabled()) {
            var value = this.firstXGridValue()
            val minorXStep = xStep
            val minorXStart = labelInterval

            // The loop adds this pixel distance while adding xStep to the value, so pixel and
            // value advance together.
            val minorXStepPixels = xScale * minorXStep!!.toDouble()

            var pixel = this.valueToPixelX(value)
            val right = this.width - this.paddingRight
            while (pixel <= right) {
                var p = gridPaint
                if (Arithmetic.util.isInteger(value.divide(minorXStart, mathContext))) {
                    p = thinPaint
                }
                canvas.drawLine(pixel.toFloat(), 0f, pixel.toFloat(), this.height.toFloat(), p!!)
                pixel += minorXStepPixels
                value = value.add(minorXStep)
            }

            value = firstYGridValue()
            val minorYStep = gridStep
            val minorYStart = yTickStep
            val minorYStepPixels = yScale * minorYStep!!.toDouble()

            // Pixel y shrinks as values grow, so this loop subtracts the step and stops at the top
            // padding; nothing is drawn below the first y grid value.
            pixel = valueToPixelY(value)
            val top = this.paddingTop
            while (pixel >= top) {
                var p = gridPaint

                if (Arithmetic.util.isInteger(value.divide(minorYStart, mathContext))) {
                    p = thinPaint
                }
                canvas.drawLine(0f, pixel.toFloat(), this.width.toFloat(), pixel.toFloat(), p!!)
                pixel -= minorYStepPixels
                value = value.add(minorYStep)
            }
        }
    }

    /** The paint of plotted points: BaseChartView's round cap paint, made on first use. */
    private val pointPaint: Paint? get() = capPaint

    private fun preparePoints() = adjustRange()

    /**
     * X range of the filled band. drawSeries fills only when rangeStart2 is set, and then reads
     * rangeEnd2 with !!, so a non-null start needs a non-null end.
     */
    var rangeStart2: BigDecimal? = null
    var rangeEnd2: BigDecimal? = null

    /**
     * Stores the band range without invalidate, so it shows on the next redraw.
     */
    fun setRange2(start: BigDecimal?, end: BigDecimal?) {
        this.rangeStart2 = start
        this.rangeEnd2 = end
    }

    /**
     * These overrides route BaseChartView's grid start, snapping, anchor, target and scale through
     * AppSettings2, and the getters read back what the setters stored there.
     */
    override fun firstMinorXValue():BigDecimal = AppSettings2.minorXStart()

    override fun firstMinorYValue():BigDecimal = AppSettings2.minorYStart()

    override fun isSnapping():Boolean = AppSettings2.isSnapEnabled()

    override fun setAnchor(px: Double, py: Double) {
        AppSettings2.setAnchor(px, py)
    }

    override fun targetX(): Double = AppSettings2.xTarget()

    override fun targetY(): Double = AppSettings2.yTarget()

    override fun applyScale(minorXStep: BigDecimal, minorYStep: BigDecimal) {
        AppSettings2.applyScale(minorXStep, minorYStep)
    }

    /**
     * Samples one segment's else expression across the visible x range and joins consecutive
     * defined points with straight pieces. Where the value becomes defined or undefined, it
     * switches to a fine step near the border, and it can run the curve to the top or bottom edge
     * as the data source reports. When findNextValue reports a break, the piece ends just before
     * it and drawing restarts just after it.
     */
    private fun drawSeries(canvas: Canvas, segment:ConditionalExpression, linePaint:Paint?) {
        // Placeholder or composite else expressions are not drawn at all.
        if (ExpressionChecks.isPlaceholder(segment.elseExpr) ||
            ExpressionChecks.isCompositeValue(segment.elseExpr))
            return
        // The visible x range spans the layout's left offset over its width; the y range comes
        // from the padding, with the bottom pixel giving the lower value.
        val px0 = leftOffset.toDouble()
        val endPx = (leftOffset + layoutWidth).toDouble()
        val startValue = this.pixelToXValue(px0).toDouble()
        val endValue = this.pixelToXValue(endPx).toDouble()

        val minPy = this.paddingTop.toDouble()
        val maxPy = (this.height - this.paddingBottom).toDouble()

        val lowerYValue = this.pixelYToValue(maxPy).toDouble()
        val upperYValue = this.pixelYToValue(minPy).toDouble()

        val anchorPx: Double
        val startXFill: Double
        val endXFill: Double

        // Without a band range, the NaN bounds leave nothing to fill.
        if (this.rangeStart2 != null) {
            startXFill = this.valueToPixelX(this.rangeStart2!!)
            endXFill = this.valueToPixelX(this.rangeEnd2!!)
            anchorPx = this.yFromValue(0.0)
        } else {
            startXFill = Double.NaN
            endXFill = Double.NaN
            anchorPx = Double.NaN
        }

        this.setPointIndex(0)
        val xDelta = endValue - startValue

        // The coarse step equals three pixels' worth of x: a range of 10 over 500 pixels gives
        // 10/500*3 = 0.06. A zero x range would give a step of 0 and the loop would never advance,
        // so 0.0001 is used instead.
        val oneStep = xDelta / (endPx - px0) * 3.0
        val epsilon = if (oneStep == 0.0) 0.0001 else oneStep
        // finer step used while searching for the border of the defined region
        val epsilon2 = epsilon / 30000.0

        // x2 holds the last sampled x, and lastPx and lastPy hold the last point drawn; NaN means
        // there is no previous point to join.
        var x2 = Double.NaN
        var x1 = startValue

        // bisecting marks fine stepping after the curve appears, and segmentEntered marks fine
        // stepping after it vanishes.
        var bisecting = false
        var segmentEntered = false

        // Counts fine steps; after more than 30000, which is about one coarse step because
        // epsilon2 is epsilon/30000, both flags are cleared.
        var counter = 0

        var lastPy = Double.NaN
        var lastPx = Double.NaN

        while (x1 <= endValue) {
            var y1 = evaluateAt(segment.elseExpr, x1, lowerYValue, upperYValue)

            // the curve appears or disappears here: move to its border first
            if( x1 > startValue && x1 < endValue && !bisecting && !segmentEntered &&
                    (lastPy.isNaN() && !y1.isNaN() || !lastPy.isNaN() && y1.isNaN())) {

                // An undefined previous sample means the curve is appearing, otherwise it is
                // vanishing. The first and last x never start a search, and no new search starts
                // while either flag is set.
                if(lastPy.isNaN())
                    bisecting = true
                else
                    segmentEntered = true

                x1 = bisect(segment.elseExpr, x2, segmentEntered, epsilon)
                y1 = evaluateAt(segment.elseExpr, x1, lowerYValue, upperYValue)

                counter = 0
            }

            // Fine stepping ends after two defined samples in a row following an appearance, after
            // two undefined samples following a vanishing, or at the step cap.
            if( (bisecting && !lastPy.isNaN() && !y1.isNaN()) || counter > 30000)
                bisecting = false

            if( (segmentEntered && lastPy.isNaN() && y1.isNaN()) || counter > 30000)
                segmentEntered = false

            var px = this.toPixelX(x1)
            var py = this.yFromValue(y1)

            // An undefined sample just after a defined one can still close the piece at the top
            // edge (UPPER) or the bottom edge (LOWER), as the data source reports at x2. Otherwise
            // the sample is dropped and the walk moves on with no previous point.
            if (y1.isNaN()) {
                if (!lastPy.isNaN() && segment.isEnabled) {
                    val side = this.dataSource!!.evaluatePair(segment, x2)
                    if (side == Side.UPPER || side == Side.LOWER) {
                        py = if (side == Side.UPPER) minPy else maxPy
                    }
                }
                if (py.isNaN()) {
                    val next: Double
                    if (!bisecting && !segmentEntered) {
                        next = x1 + epsilon
                    } else {
                        next = x1 + epsilon2
                        counter++
                    }
                    x2 = x1
                    x1 = next
                    lastPy = Double.NaN
                    lastPx = Double.NaN
                    continue
                }
            } else if (lastPy.isNaN() && x1 > startValue && segment.isEnabled) {
                val side = this.dataSource!!.evaluatePair(segment, x1)
                if (side == Side.OUTER || side == Side.INNER) {
                    lastPy = if (side == Side.OUTER) maxPy else minPy
                    lastPx = px
                }
            }

            // A non-null result is an x where the piece must stop, and the current point is moved
            // epsilon2 to the left of it.
            val x3 = this.findNextValue(x2, x1, lastPy, py, minPy, maxPy, segment)

            if( x3 != null) {
                x1 = x3 - epsilon2
                val y3 = evaluateAt(segment.elseExpr, x1, lowerYValue, upperYValue)
                px = this.toPixelX(x1)
                py = this.yFromValue(y3)
            }

            if (!lastPy.isNaN() && !py.isNaN()) {
                val endX = px.toFloat()
                val endY = py.toFloat()
                val startX = lastPx.toFloat()
                x2 = x1
                val startY = lastPy.toFloat()

                // The band is filled only where the piece lies within the band's pixel range. Each
                // fill is a quadrilateral from the two curve points, clamped to the plot's height,
                // to the clamped zero line. Screen y grows downward, so py <= anchorPx means the
                // curve end is on or above the zero line and gets colorAbove.
                if ((this.rangeStart2 != null) && startXFill <= lastPx && px <= endXFill) {
                    val fillPath = Path()
                    fillPath.reset()
                    fillPath.moveTo(startX, Math.max(Math.min(lastPy, maxPy), minPy).toFloat())
                    fillPath.lineTo(endX, Math.max(Math.min(py, maxPy), minPy).toFloat())
                    val baseY = Math.max(Math.min(anchorPx, maxPy), minPy).toFloat()
                    fillPath.lineTo(endX, baseY)
                    fillPath.lineTo(startX, baseY)
                    fillPaint.color = if (py <= anchorPx) colorAbove else colorBelow
                    canvas.drawPath(fillPath, fillPaint)
                }
                canvas.drawLine(startX, startY, endX, endY, linePaint!!)
            } else {
                x2 = x1
            }

            // After a break, the next piece starts epsilon2 to the right of it, with that point as
            // the previous one, so no line joins across the break.
            if (x3 != null) {
                val restart = x3 + epsilon2
                val restartY = evaluateAt(segment.elseExpr, restart, lowerYValue, upperYValue)
                lastPx = this.toPixelX(restart)
                lastPy = this.yFromValue(restartY)
                x2 = restart
                x1 = restart + epsilon
                continue
            }

            // x2 now equals the last x1, so this advances one coarse or fine step from the sample
            // just handled.
            if( !bisecting && !segmentEntered ) {
                x1 = x2 + epsilon
            } else {
                x1 = x2 + epsilon2
                counter += 1
            }

            lastPy = py
            lastPx = px
        }
    }

    /**
     * The clip keeps the grid and the base content inside the padding. The border and axes are
     * drawn outside the save/restore pair, so they are not clipped.
     */
    override fun drawContent(canvas: Canvas) {
        drawBorder(canvas)

        canvas.save()
        val horizontalPadding = this.paddingLeft
        val top = this.paddingTop
        val right = this.width - this.paddingRight
        val bottom = this.height - this.paddingBottom

        canvas.clipRect(
            horizontalPadding,
            top,
            right,
            bottom
        )
        drawGrid(canvas)

        drawContent2(canvas)

        canvas.restore()

        drawAxis(canvas, true, true)
    }

    /**
     * Each group gets the style colour keyed by its index as text, set on the shared linePaint2
     * before its segments are drawn. The loop stops after 20 groups, so later groups are not
     * drawn.
     */
    override fun drawOverlay(canvas: Canvas) {
        val colorScheme = DensityScaler.instance.getScaleStyle(StyleKey.CHART)

        var colorIndex = 0
        for (group in dataSource!!.pairs!!) {
            val paint = linePaint2
            paint.color = colorScheme!!.getInteger("" + colorIndex)!!

            for (segment in group.segments) {
                drawSeries(canvas, segment, linePaint2)
            }

            if (++colorIndex == 20)
                break
        }

        drawPoints(canvas)
        drawCursor(canvas)
    }

    /**
     * Draws only the points the data source returns for the visible x range; a null result draws
     * nothing and skips preparePoints.
     */
    fun drawPoints(canvas: Canvas) {
        val px0 = leftOffset.toDouble()
        val endPx = (leftOffset + layoutWidth).toDouble()
        val startValue = this.pixelToXValue(px0)
        val endValue = this.pixelToXValue(endPx)
        val points = dataSource!!.pointsInRange(startValue.toDouble(), endValue.toDouble())
        if (points != null) {
            preparePoints()
            for (point in points) {
                val px = this.toPixelX(point!!.x)
                val py = this.yFromValue(point.y)
                canvas.drawPoint(px.toFloat(), py.toFloat(), pointPaint!!)
            }
        }
    }

    /**
     * Nothing is drawn without an anchor value. The dashed line runs at the anchor's x from above
     * the top to the view's bottom.
     */
    private fun drawCursor(canvas: Canvas) {
        val anchorValue = dataSource!!.anchorValue ?: return
        val px = this.toPixelX(anchorValue)

        val dash = DensityScaler.instance.dpToPx(10f)
        val yValue = this.yFromValue(0.0)
        // The start y is the zero line's pixel modulo one period, minus one period, so it lies
        // between -period and 0 and differs from the zero line by whole periods. With the zero
        // line at 130 and a period of 40, 130 % 40 - 40 = -30, and -30 + 4*40 = 130.
        val dashPeriod = (2 * dash).toDouble()

        adjustRange()

        val bottom = this.height.toDouble()
        drawDashedLine(canvas, px, yValue % dashPeriod - dashPeriod, px, bottom, 10f, capPaint!!)
    }
}
