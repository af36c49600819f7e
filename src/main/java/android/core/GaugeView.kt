/*
 * Draws an angular value on a chart: a unit circle at the origin, axes, an arc for the angle, and
 * a radius to an end point with its vertical and horizontal components. The components that match
 * the value's mode are drawn heavier and in color. setData stores the value and sets the range,
 * steps and label range from its mode. drawContent then reads that value and the inherited
 * rangeStart and rangeEnd, so setData must run before the first draw or the non-null assertions
 * throw.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface

import java.math.BigDecimal

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * View that draws a unit circle with the radius, its vertical and horizontal
 * components and the angle arc for an angular value.
 */
class GaugeView(context: Context) : AxisChartView(context) {

    companion object {

    }

    private var data: AngularValue? = null

    init {
        initSize()
    }

    fun setData(
        value: AngularValue,
    ) {
        data = value

        when (value.getMode()) {
            Operator.TAN -> {
                val piVal = value.getRawDecimal()
                // In TAN mode, a zero raw decimal skips both setRange and setSteps, leaving the
                // earlier settings in place.
                if (piVal.signum() != 0) {
                    // The range is 1.1 times the magnitude when that magnitude is above one, and
                    // 1.2 otherwise. For example, -3 gives 3.3 on both axes and 0.4 gives 1.2.
                    val range = piVal.abs()
                        .let { if (it > BigDecimal.ONE) it * BigDecimal.valueOf(1.1) else BigDecimal.valueOf(1.2) }
                    setRange(range, range)

                    // Steps are reset only when the magnitude is within the tiny epsilon; larger
                    // values keep the current steps.
                    if (piVal.abs() <= BigRealMath.util.tinyEpsilon()) {
                        setSteps(
                            BigDecimal.ONE, BigDecimal.ONE,
                            BigDecimal.valueOf(0.1), BigDecimal.valueOf(0.1),
                            BigDecimal.valueOf(0.5), BigDecimal.valueOf(0.5)
                        )
                    }
                }
            }
            else -> {
                val standardRange = BigDecimal.valueOf(1.2)
                setRange(standardRange, standardRange)

                setSteps(
                    BigDecimal.ONE, BigDecimal.ONE,
                    BigDecimal.valueOf(0.1), BigDecimal.valueOf(0.1),
                    BigDecimal.valueOf(0.5), BigDecimal.valueOf(0.5)
                )
            }
        }

        val radius = value.getDecimalValue()
        val theta = value.runLoad()

        setLabelRange(radius, theta)
    }

    override fun drawContent(canvas: Canvas) {

        // Returns without drawing anything when the converted angle is null.
        val zVal = data!!.getConvertedValue() ?: return
        val scaleStyle = ScreenUtils.instance.getScaleStyle(Theme.DEFAULT)!!
        val dialColor = scaleStyle.getInteger("")!!
        val lineColor = scaleStyle.getInteger("")!!
        val primaryColor = scaleStyle.getInteger("")!!
        val secondaryColor = scaleStyle.getInteger("")!!

        val mode = data!!.getMode()

        // rangeStart gives the end point's x and rangeEnd its y in chart units; the pixel
        // conversions follow.
        val rangeCenter = rangeStart!!.toFloat()
        val radius = rangeEnd!!.toFloat()

        val cx = toPixelX(rangeCenter.toDouble()).toFloat()
        val cy = yFromValue(radius.toDouble()).toFloat()

        val ox = toPixelX(0.0).toFloat()
        val oy = yFromValue(0.0).toFloat()

        // Pixels per unit along x, used as the circle radius. For example, an origin at 100 px and
        // x=1 at 160 px give 60.
        val originRangePixels = toPixelX(1.0).toFloat() - ox

        // Screen y grows downward, so cy < oy means the end point is above the origin. Both flags
        // steer label placement.
        val renderLabelsRight = cx > ox
        val renderLabelsAbove = cy < oy

        val paint = Paint().apply {
            isAntiAlias = true
        }

        // --- Unit circle ---
        applyPaint(paint, dialColor, 0.5f)
        paint.textSize = ScreenUtils.instance.resolveAttrDimension(android.R.attr.textAppearanceSmall)
            .toFloat()
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC)

        paint.style = Paint.Style.STROKE
        canvas.drawCircle(ox, oy, originRangePixels, paint)

        // --- Axes ---
        drawAxis(canvas, true, true)

        // --- Angle arc ---
        applyPaint(paint, lineColor, 1.0f)

        // The radius is 0.2 units measured along x and is used for both width and height, so the
        // arc is circular in pixels.
        val arcRadius = toPixelX(0.2).toFloat() - ox
        val arcTop = oy - arcRadius
        val arcBottom = oy + arcRadius

        // Canvas angles grow clockwise, so the value is negated to sweep counterclockwise. TAN
        // mode with a negative raw decimal keeps the clockwise sign.
        var sweepAngle = -zVal.toFloat()

        if (data!!.getMode() == Operator.TAN && data!!.getRawDecimal().signum() < 0) {
            sweepAngle = -sweepAngle
        }

        val arcOval = RectF(
            ox - arcRadius,
            arcTop,
            ox + arcRadius,
            arcBottom
        )
        canvas.drawArc(arcOval, 0f, sweepAngle, false, paint)

        // Lines and labels are drawn filled
        paint.style = Paint.Style.FILL

        // --- Radius (mode-dependent) ---
        if (cx != ox) {
            // The radius is skipped when the end point lies on the vertical through the origin.
            // SIN and COS show it in the secondary color at 2 dp.
            when (mode) {
                Operator.SIN, Operator.COS -> applyPaint(paint, secondaryColor, 2f)
                else -> applyPaint(paint, lineColor, 1f)
            }

            canvas.drawLine(ox, oy, cx, cy, paint)
            val labelPos = computeLabelPosition(
                ox, oy, cx, cy,
                renderLabelsRight, renderLabelsAbove,
                ox, oy,
                "",
                paint
            )
            canvas.drawText("", labelPos.x, labelPos.y, paint)
        }

        // --- Vertical line at cx (mode-dependent) ---
        when (mode) {
            // The vertical component runs from the x axis to the end point and is emphasized at 3
            // dp for SIN and TAN.
            Operator.SIN, Operator.TAN -> applyPaint(paint, primaryColor, 3f)
            else -> applyPaint(paint, lineColor, 1f)
        }
        canvas.drawLine(cx, oy, cx, cy, paint)
        val labelPos = computeLabelPosition(
            cx, oy, cx, cy,
            renderLabelsRight, renderLabelsAbove,
            ox, oy,
            "",
            paint
        )
        canvas.drawText("", labelPos.x, labelPos.y, paint)

        // --- Horizontal line at oy (mode-dependent) ---
        when (mode) {
            // The horizontal component runs along the x axis, in the primary color for COS and the
            // secondary color for TAN.
            Operator.COS -> applyPaint(paint, primaryColor, 3f)
            Operator.TAN -> applyPaint(paint, secondaryColor, 2f)
            else -> applyPaint(paint, lineColor, 1f)
        }

        canvas.drawLine(ox, oy, cx, oy, paint)
        val positionfinal = computeLabelPosition(
            ox, oy, cx, oy,
            renderLabelsRight, renderLabelsAbove,
            ox, oy,
            "",
            paint
        )
        canvas.drawText("", positionfinal.x, positionfinal.y, paint)

        // --- Dashed guide line at cy ---
        paint.strokeWidth = ScreenUtils.instance.dpToPx(1f).toInt().toFloat()
        paint.color = scaleStyle.getInteger("")!!
        drawDashedLine(canvas, ox.toDouble(), cy.toDouble(), cx.toDouble(), cy.toDouble(), 3f, paint)
    }

    // --- Label helper ---
    fun computeLabelPosition(
        cx1: Float, cy1: Float, cx2: Float, cy2: Float,
        renderLabelsRight: Boolean, renderLabelsAbove: Boolean,
        ox: Float, oy: Float,
        label: String, paint: Paint
    ): PointF {
        // Equal x values mean a vertical line, equal y values a horizontal one, and anything else
        // a diagonal. The result is the left baseline point passed to drawText.
        val pos = PointF()
        val xSym = cx1 == cx2
        val ySym = cy1 == cy2

        val textWidth = paint.measureText(label)
        val arcMid = PointF((cx1 + cx2) / 2f, (cy1 + cy2) / 2f)

        if (xSym) {
            // Vertical line: place the label beside the line
            val offsetUp = ScreenUtils.instance.dpToPx(8f)
            val textHeight = -paint.ascent() + paint.descent()
            // Because ascent is negative, this offset centres the text's height on the midpoint.
            val baselineOffset = -paint.ascent() - textHeight / 2f

            pos.y = arcMid.y + baselineOffset
            // Clamps the label so the text never crosses the x axis at oy: above the axis the
            // descent stays clear, below it the ascent does.
            if (pos.y < oy) {
                pos.y = min(pos.y, oy - paint.descent())
            } else {
                pos.y = max(pos.y, oy + (-paint.ascent()))
            }

            if (renderLabelsRight) {
                pos.x = cx1 + offsetUp
            } else {
                pos.x = cx1 - offsetUp - textWidth
            }
        } else if (ySym) {
            // Horizontal line: position below or above the line
            val offsetUp = ScreenUtils.instance.dpToPx(5f)
            pos.x = arcMid.x - textWidth / 2f

            // When the end point is above, the label goes below the line with its top 5 dp under
            // cy1. Otherwise its bottom sits 5 dp above the line.
            if (renderLabelsAbove) {
                pos.y = cy1 + offsetUp + (-paint.ascent())
            } else {
                pos.y = cy1 - offsetUp - paint.descent()
            }
        } else {
            // Diagonal line: offset from the midpoint by 8% of the line's extent
            val factor = 0.08f
            val verticalOffset = abs(cy2 - cy1) * factor
            val horizontalOffset = abs(cx2 - cx1) * factor

            if (renderLabelsAbove) {
                pos.y = arcMid.y - horizontalOffset - paint.descent()
                pos.x = if (renderLabelsRight) arcMid.x - verticalOffset else arcMid.x + verticalOffset
            } else {
                pos.y = arcMid.y + horizontalOffset + (-paint.ascent())
                pos.x = if (renderLabelsRight) arcMid.x - verticalOffset else arcMid.x + verticalOffset
            }
        }

        return pos
    }

    fun applyPaint(paint: Paint, color: Int, widthDp: Float) {
        paint.color = color
        paint.strokeWidth = ScreenUtils.instance.dpToPx(widthDp)
    }

    /** Set preferred size for the view. */
    private fun initSize() {
        val width = 250
        val height = 250
        setSizeRequest(width, height)
    }
}
