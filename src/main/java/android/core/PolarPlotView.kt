/*
 * Plots curves in polar form on a chart view, with the theta range and grid deltas kept in
 * AppSettings2.calculatorSettings. drawContent draws the border, clips to the padded area, draws
 * the polar grid and then the content, and draws the axes after restoring the clip. drawOverlay
 * gives each of up to twenty pairs one colour and calls drawCurve on every segment. drawCurve
 * steps theta between two evaluated settings, maps each (theta, r) sample to pixels through toX
 * and toY, and joins consecutive samples. It switches to tiny steps near domain edges and splits
 * lines where findNextValue reports a break.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import cz.syredex.R
import java.math.BigDecimal
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

class PolarPlotView(context: Context?, dataSource: PatternRule, flag: Boolean) :
    BaseChartView(context, dataSource, flag) {

    init {
        id = R.id.pgv
    }

    public override fun isSnapping(): Boolean {
        return true
    }

    public override fun firstMinorYValue(): BigDecimal? {
        val info = AppSettings2.calculatorSettings
        return info.xDelta
    }

    override fun firstMinorXValue(): BigDecimal {
        val info = AppSettings2.calculatorSettings
        return info.yDelta
    }

    override fun applyScale(xDelta: BigDecimal, yDelta: BigDecimal) {
        val info = AppSettings2.calculatorSettings
        info.setDeltas(xDelta, yDelta)
    }

    /**
     * The base class's anchor pair is stored as the theta range, which targetX and targetY read
     * back as thetaMin and thetaMax.
     */
    override fun setAnchor(value1: Double, value2: Double) {
        val info = AppSettings2.calculatorSettings
        info.setThetaRange(value1, value2)
    }

    override fun targetX(): Double {
        val info = AppSettings2.calculatorSettings
        return info.thetaMin
    }

    override fun targetY(): Double {
        val info = AppSettings2.calculatorSettings
        return info.thetaMax
    }

    /**
     * Parses and evaluates the text, then multiplies by pi, so a setting of 2 yields about 6.283.
     * Null text or a failed parse throws through the !! operators.
     */
    fun evaluate(definition: String?): Double {
        val expression = FormulaParser2().parse(definition!!)!!
        return controller.multiplyValues(expression.evaluate(controller), BigRealMath.util.pi()).toDouble()
    }

    /**
     * Converts the pixel to value coordinates and passes dx²+dy² with two to reciprocalPower,
     * giving the point's distance from the origin as a BigDecimal.
     */
    fun distanceFromCenter(px: Int, py: Int): BigDecimal {
        val dx = pixelToXValue(px.toDouble())
        val dy = pixelYToValue(py.toDouble())
        return controller.reciprocalPower(
            controller.addValues(
                controller.multiplyValues(dx, dx),
                controller.multiplyValues(dy, dy)
            ), BigRealMath.util.two()
        )
    }

    /**
     * The farthest visible point from the origin always lies at a corner of the view rectangle.
     * The largest of the four corner distances therefore bounds every ring and spoke.
     */
    fun getMaxRadius(): BigDecimal {
        val d1 = distanceFromCenter(0, 0)
        val d2 = distanceFromCenter(width, 0)
        val d3 = distanceFromCenter(0, height)
        val d4 = distanceFromCenter(width, height)
        return d1.max(d2.max(d3.max(d4)))
    }

    /**
     * Colours come from the scale style, keyed by the index as a string from "0" to "19", and the
     * loop stops after twenty pairs. All segments of one pair share the colour set on linePaint2.
     */
    override fun drawOverlay(canvas: Canvas) {
        val screenUtils = ScreenUtils.instance
        val theme = Theme.DEFAULT
        val scaleStyle = screenUtils.getScaleStyle(theme)
        val graph = dataSource!!
        var colorIndex = 0
        for (p in graph.pairs!!) {
            val paint = linePaint2
            paint.setColor(scaleStyle!!.getInteger("" + colorIndex)!!)
            for (curve in p.segments) {
                drawCurve(canvas, curve, linePaint2)
            }
            colorIndex++
            if (colorIndex == 20) break
        }
    }

    /**
     * The border is drawn before clipping and the axes after restore, so both may cover the
     * padding, while the grid and curves stay inside it.
     */
    public override fun drawContent(canvas: Canvas) {
        drawBorder(canvas)
        canvas.save()
        canvas.clipRect(
            paddingLeft,
            paddingTop,
            width - paddingRight, height - paddingBottom
        )
        drawGrid(canvas)
        drawContent2(canvas)
        canvas.restore()
        drawAxis(canvas, false, false)
    }

    fun drawGrid(canvas: Canvas) {
        val info = AppSettings2.calculatorSettings
        // The polar grid is drawn only when isDynamic is set.
        if (!info.isDynamic) {
            return
        }
        val visibleMinX = pixelToXValue(0.0)
        val visibleMaxX = pixelToXValue(width.toDouble())
        val visibleMinY = pixelYToValue(0.0)
        val visibleMaxY = pixelYToValue(height.toDouble())
        // Finds the distance from the origin to the nearest visible point. An axis range that
        // straddles zero contributes 0; otherwise it contributes its smaller absolute edge.
        var maxViewportDistance = 0f
        if (visibleMinX.signum() == visibleMaxX.signum()) {
            maxViewportDistance = min(visibleMinX.abs().toFloat(), visibleMaxX.abs().toFloat())
        }
        var visibleYSpan = 0f
        if (visibleMinY.signum() == visibleMaxY.signum()) {
            visibleYSpan = min(visibleMinY.abs().toFloat(), visibleMaxY.abs().toFloat())
        }
        // For x visible from 3 to 8 and y from -2 to 4, the x term is 3 and the y term is 0, so
        // baselineMax is 3.
        val baselineMax =
            sqrt((maxViewportDistance * maxViewportDistance + visibleYSpan * visibleYSpan).toDouble()).toFloat()
        val thetaLimit = getMaxRadius()
        val maxRadiusValue = thetaLimit.toFloat()
        val axisSpacing = labelInterval!!
        val ringStep = axisSpacing.toFloat()
        // Rounds down to a multiple of the label interval so rings start just inside the visible
        // area. With a step of 2 and a baselineMax of 3, the first ring has radius 2.
        val initialRadius = floor((baselineMax / ringStep).toDouble()).toFloat() * ringStep
        val pivotX = toPixelX(0.0).toFloat()
        val pivotY = yFromValue(0.0).toFloat()
        var ringRadius = initialRadius
        // With the origin on screen, the first ring is drawn at one step, which skips a
        // zero-radius circle.
        if (pivotX >= 0.0f && pivotX < width && pivotY >= 0.0f && pivotY < height) {
            ringRadius = ringStep
        }
        // Pixels per unit come from the x axis alone, and every ring's on-screen radius uses that
        // scale.
        val pixelPerUnit =
            abs((valueToPixelX(BigDecimal.ONE) - pivotX).toDouble()).toFloat()
        // Rings are added one step at a time until they pass the farthest corner's radius.
        while (ringRadius <= maxRadiusValue) {
            canvas.drawCircle(
                pivotX,
                pivotY,
                ringRadius * pixelPerUnit, thinPaint!!
            )
            ringRadius += ringStep
        }
        // Radial spokes through the origin
        val constants = BigRealMath.util
        val base = Alignment.RADIANS
        val maxMag = thetaLimit
        val pi = constants.pi()
        val divisor = constants.six()
        // The first spoke is at pi/6 radians, with length maxMag so it reaches past every corner.
        val divAngle = controller.divideValues(pi, divisor)
        val majorSpokeEnd = DecimalPair2(maxMag, divAngle)
        val extentCos = controller.fromAngle(majorSpokeEnd, base).toFloat()
        val extentSin = controller.angleCos(majorSpokeEnd, base).toFloat()
        val dx = PointF(extentCos * pixelPerUnit, extentSin * pixelPerUnit)
        // Each spoke is a full line through the pivot in both directions. The y offset is added at
        // the negative end and subtracted at the positive end because canvas y grows downward.
        canvas.drawLine(
            pivotX - dx.x,
            pivotY + dx.y, pivotX + dx.x, pivotY - dx.y, thinPaint!!
        )
        // The second spoke is at pi/3.
        val majorSpokeHigh = DecimalPair2(
            maxMag, controller.divideValues(
                constants.pi(), constants.three()
            )
        )
        val Cos = controller.fromAngle(majorSpokeHigh, base).toFloat()
        val Sin = controller.angleCos(majorSpokeHigh, base).toFloat()
        val dx2 = PointF(Cos * pixelPerUnit, Sin * pixelPerUnit)
        canvas.drawLine(
            pivotX - dx2.x, pivotY + dx2.y, pivotX + dx2.x, pivotY - dx2.y,
            thinPaint!!
        )
        // The last two spokes take their angles from the low fields of the earlier pairs, scaled
        // by two and by five.
        val high = majorSpokeHigh.low
        val minorDiv = constants.two()
        val minorSpokeEnd = DecimalPair2(
            maxMag,
            controller.multiplyValues(high, minorDiv)
        )
        val minorExtentCos = controller.fromAngle(minorSpokeEnd, base).toFloat()
        val minorExtentSin = controller.angleCos(minorSpokeEnd, base).toFloat()
        val diffVector = PointF(
            minorExtentCos * pixelPerUnit, minorExtentSin * pixelPerUnit
        )
        canvas.drawLine(
            pivotX - diffVector.x, pivotY + diffVector.y,
            pivotX + diffVector.x, pivotY - diffVector.y, thinPaint!!
        )
        val minorSpokeAlt = DecimalPair2(
            maxMag,
            controller.multiplyValues(majorSpokeEnd.low, constants.five())
        )
        val altCos = controller.fromAngle(minorSpokeAlt, base).toFloat()
        val altSin = controller.angleCos(minorSpokeAlt, base).toFloat()
        val altDiff = PointF(altCos * pixelPerUnit, altSin * pixelPerUnit)
        canvas.drawLine(
            pivotX - altDiff.x, pivotY + altDiff.y, pivotX + altDiff.x, pivotY -
                    altDiff.y, thinPaint!!
        )
    }

    /**
     * Samples r(theta) and joins successive points with lines; a NaN radius marks a theta outside
     * the curve's domain. Degenerate or undefined expressions draw nothing.
     */
    fun drawCurve(canvas: Canvas, expr: ConditionalExpression, paint: Paint?) {
        if (ExpressionChecks.isDegenerate(expr.elseExpr)) return
        if (ExpressionChecks.isUndefined(expr.elseExpr)) return
        val left = leftOffset.toDouble()
        val right = (leftOffset + layoutWidth).toDouble()
        val left2 = pixelToXValue(left)
        val right2 = pixelToXValue(right)
        val startX = left2.toDouble()
        val endX = right2.toDouble()
        pointIndex = 0
        val topBoundary = paddingTop.toDouble()
        val bottomBoundary = (height - paddingBottom).toDouble()
        val plotRadius = getMaxRadius().toDouble()
        val minRadius = -plotRadius
        // Each step covers three pixels' worth of x value, and is at least 0.001. For example, 300
        // pixels spanning 10 units gives 0.1 radians per sample.
        var stepMajor = (endX - startX) / (right - left) * 3.0f
        if (stepMajor < 0.001) stepMajor = 0.001
        val settings = AppSettings2.calculatorSettings
        val phaseLeftOffset = evaluate(settings.displayText)
        val phaseRightOffset = evaluate(settings.formulaText)
        // The fine step used near domain edges is 30000 times smaller than the normal step.
        val minorStep = stepMajor / 30000.0
        var thetaMajor = phaseLeftOffset
        // prevX and prevY hold the last plotted pixel and are NaN after a gap; thetaMinor is the
        // previous theta. insidePlot marks entering the domain and crossing marks leaving it;
        // while either is set, the loop advances by minorStep.
        var prevY = Double.NaN
        var thetaMinor = Double.NaN
        var prevX = Double.NaN
        var insidePlot = false
        var crossing = false
        while (thetaMajor <= phaseRightOffset) {
            // Regular samples use unbounded radius limits; after a boundary search, the limits
            // narrow to plus or minus plotRadius.
            var radius = evaluateAt(
                expr.elseExpr,
                thetaMajor, -Double.MAX_VALUE, Double.MAX_VALUE
            )
            // The curve enters or leaves its domain here: locate the boundary and continue with fine steps
            if (thetaMajor > phaseLeftOffset && thetaMajor < phaseRightOffset && !insidePlot && !crossing &&
                (prevY.isNaN() && !radius.isNaN() || !prevY.isNaN() && radius.isNaN())
            ) {
                // A change from NaN to a value is an entry, and from a value to NaN an exit.
                // bisect searches from the previous theta for the boundary, and sampling resumes
                // there.
                if (prevY.isNaN()) {
                    insidePlot = true
                } else {
                    crossing = true
                }
                thetaMajor = bisect(expr.elseExpr, thetaMinor, crossing, stepMajor)
                radius = evaluateAt(expr.elseExpr, thetaMajor, minRadius, plotRadius)
            }
            // Entry mode ends at the first two consecutive defined points, and exit mode at the
            // first two consecutive NaN points.
            if (insidePlot && !prevY.isNaN() && !radius.isNaN()) {
                insidePlot = false
            }
            if (crossing && prevY.isNaN() && radius.isNaN()) {
                crossing = false
            }

            var plotX = toX(thetaMajor, radius)
            var plotY = toY(thetaMajor, radius)

            // At an exit, evaluatePair at the last defined theta decides whether the line is
            // carried to the bottom edge (LOWER) or the top edge (UPPER). If plotY is still NaN,
            // the point is dropped, the previous point reset and theta advanced.
            if (radius.isNaN()) {
                if (!prevY.isNaN() && expr.isEnabled) {
                    val dataSourceRef = dataSource!!
                    val sideBeforeExit =
                        dataSourceRef.evaluatePair(expr, thetaMinor)
                    val isLeftExit =
                        sideBeforeExit == Side.UPPER || sideBeforeExit == Side.LOWER
                    if (isLeftExit) {
                        val wasBottom =
                            sideBeforeExit == Side.LOWER
                        plotY = if (wasBottom) bottomBoundary else topBoundary
                    }
                }
                if (plotY.isNaN()) {
                    prevY = Double.NaN
                    prevX = Double.NaN
                    thetaMinor = thetaMajor
                    thetaMajor += if (!insidePlot && !crossing) {
                        stepMajor
                    } else {
                        minorStep
                    }
                    continue
                }
            } else if (prevY.isNaN() && thetaMajor > phaseLeftOffset && expr.isEnabled) {
                val dataSourceRef = dataSource!!
                val sideBeforeExit =
                    dataSourceRef.evaluatePair(expr, thetaMajor)
                val isRightExit =
                    sideBeforeExit == Side.INNER || sideBeforeExit == Side.OUTER
                if (isRightExit) {
                    val wasBottom =
                        sideBeforeExit == Side.OUTER
                    prevY = if (wasBottom) bottomBoundary else topBoundary
                    prevX = plotX
                }
            }
            // A non-null result marks a break between the two samples, so the line is drawn only
            // up to one fine step before it.
            val matchLeft: Double? = findNextValue(
                thetaMinor, thetaMajor,
                prevY, plotY, topBoundary, bottomBoundary, expr
            )
            if (matchLeft != null) {
                thetaMajor = matchLeft - minorStep
                val radius2 = evaluateAt(expr.elseExpr, thetaMajor, minRadius, plotRadius)
                plotX = toX(thetaMajor, radius2)
                plotY = toY(thetaMajor, radius2)
            }
            // Lines are drawn only between two defined pixel positions.
            if (!prevY.isNaN() && !plotY.isNaN()) {
                canvas.drawLine(prevX
                    .toFloat(), prevY.toFloat(), plotX.toFloat(), plotY.toFloat(), paint!!)
            }
            // Sampling restarts one fine step after the break, so the curve is never joined across
            // it, and the next sample lies one normal step further on.
            if (matchLeft != null) {
                thetaMinor = matchLeft + minorStep
                val radius3 = evaluateAt(expr.elseExpr, thetaMinor, minRadius, plotRadius)
                prevX = toX(thetaMinor, radius3)
                prevY = toY(thetaMinor, radius3)
                thetaMajor = thetaMinor + stepMajor
                continue
            }
            thetaMinor = thetaMajor
            thetaMajor += if (!insidePlot && !crossing) {
                stepMajor
            } else {
                minorStep
            }
            prevX = plotX
            prevY = plotY
        }
    }

    /**
     * Converts polar to Cartesian with x = r·cos(theta), then maps the result to pixels; toY does
     * the same with sine.
     */
    private fun toX(thetaDouble: Double, magnitude: Double): Double {
        val xValue = magnitude * cos(thetaDouble)
        return toPixelX(xValue)
    }

    private fun toY(theta: Double, magnitude: Double): Double {
        val yValue = magnitude * sin(theta)
        return yFromValue(yValue)
    }

    companion object {
        @JvmStatic
        val minValue2: BigDecimal = BigRealMath.util.minValue()

        @JvmStatic
        val maxValue2: BigDecimal = BigRealMath.util.maxValue()
    }
}
