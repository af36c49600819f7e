/*
 * Plots decimal points on an axis chart, marking each with a round dot and dashed guide lines back
 * to both axes. setData converts the input pairs, stores them and sets the label range from their
 * largest magnitudes. drawContent then draws the axes and one crosshair per stored point, so
 * setData must be called before the first draw.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import java.math.BigDecimal

class PlotView2(context: Context) : AxisChartView(context) {

    private lateinit var axisPaint: Paint
    private lateinit var pointPaint: Paint

    /**
     * Null until setData runs; drawContent dereferences it with !!.
     */
    private var entries: MutableList<DecimalRange>? = null

    init {
        initPaints()
    }

    private fun initPaints() {
        val style = ScreenUtils.getInstance().getScaleStyle(Theme.DEFAULT)!!
        // Truncated to a whole number of pixels.
        val strokeWidth = ScreenUtils.getInstance().dpToPx(1f).toInt().toFloat()

        axisPaint = Paint()
        axisPaint.color = style.getInteger("")!!
        axisPaint.strokeWidth = strokeWidth

        val pointSize = ScreenUtils.getInstance().dpToPx(7f)
        pointPaint = Paint()
        pointPaint.color = style.getInteger("")!!
        pointPaint.strokeWidth = pointSize
        // The round cap makes drawPoint paint a dot pointSize wide.
        pointPaint.strokeCap = Paint.Cap.ROUND
        setSize(250, 250)

        val res = LocaleText.getInstance()

        val bottomLabel =
                (res.format2(HintKeys.decodeText(""), *arrayOfNulls<Any>(0)))

        setBottomLabel(bottomLabel)

        val yLabel =
                (res.format2(Cursor.unscrambleText(""), *arrayOfNulls<Any>(0)))

        setYLabel(yLabel)
    }

    override fun drawContent(canvas: Canvas) {
        drawAxis(canvas, true, true)

        for (p in entries!!) {
            drawCrosshair(canvas, p.upper, p.lower)
        }
    }

    /**
     * Draws a vertical dashed line from the x axis up to the point, a horizontal one from the y
     * axis across to it, then the dot; both values must be non-null.
     */
    fun drawCrosshair(canvas: Canvas, xVal: BigDecimal?, yVal: BigDecimal?) {
        val x0 = valueToPixelX(BigDecimal.ZERO).toFloat()
        val y0 = valueToPixelY(BigDecimal.ZERO).toFloat()

        val px = valueToPixelX(xVal!!).toFloat()
        val py = valueToPixelY(yVal!!).toFloat()

        drawDashedLine(
                canvas,
                px.toDouble(),
                y0.toDouble(),
                px.toDouble(),
                py.toDouble(),
                3f,
                axisPaint
        )
        drawDashedLine(
                canvas,
                x0.toDouble(),
                py.toDouble(),
                px.toDouble(),
                py.toDouble(),
                3f,
                axisPaint
        )

        canvas.drawPoint(px, py, pointPaint)
    }

    /**
     * Replaces any previous points, and each entry's upper value becomes the plotted x and its
     * lower value the plotted y.
     */
    fun setData(pairs: List<pf>) {
        entries = mutableListOf()

        var absY = BigDecimal.ZERO
        var absX = BigDecimal.ZERO

        for (pair in pairs) {
            val p = DecimalRange(this)
            p.upper = ExpressionHelper.upperOf(pair).toDecimal()
            p.lower = ExpressionHelper.lowerOf(pair).toDecimal()
            entries!!.add(p)

            // Tracks the largest absolute upper and lower values, which go to setLabelRange in
            // that order; for example, uppers -3 and 2 give 3.
            absY = p.upper!!.abs().max(absY)
            absX = p.lower!!.abs().max(absX)
        }
        setLabelRange(absY, absX)
    }
}
