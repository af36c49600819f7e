/*
 * A chart view that binds to a PatternRule, builds its paints and axis labels, turns pan and pinch
 * gestures into new scales and a new center, and draws its overlay through an offscreen bitmap
 * that fades toward the axes. The constructor calls setUp, so the subclass's targetX, targetY and
 * firstMinor values are called during construction. onGestureStart takes a snapshot of the center
 * and both scales, and each onGestureUpdate works from that snapshot, so every gesture must begin
 * with onGestureStart. findNextValue uses pointIndex as a cursor that lasts between calls and
 * moves back only through setPointIndex.
 */
package android.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.view.MotionEvent.PointerCoords
import java.math.BigDecimal

abstract class BaseChartView(
    context: Context?,
    dataSource: PatternRule,
    fit: Boolean,
) : AxisChartView(context), StateListener {

    /**
     * Center captured by onGestureStart. Gesture updates place the new center at an offset from
     * it. It is null until the first gesture starts.
     */
    private var anchorPoint: PointD? = null
    lateinit var dataSource: PatternRule
        private set
    private lateinit var startCoords: PointerCoords
    private var currentCoords: PointerCoords? = null
    /**
     * minValue and maxValue captured at gesture start. Each update multiplies these base values,
     * not the current scale, so ratios do not build up across updates.
     */
    private var xScale2: BigDecimal? = null
    private var yScale2: BigDecimal? = null
    /**
     * Index of the next item findNextValue will read. It only moves forward unless setPointIndex
     * resets it.
     */
    internal var pointIndex = 0
    lateinit var linePaint2: Paint
        private set
    lateinit var thinPaint: Paint
        private set
    lateinit var gridPaint: Paint
        private set
    /**
     * Offscreen buffer for drawContent2. It is kept while the canvas size stays the same and
     * replaced when the size changes.
     */
    private var bufferCanvas2: Canvas? = null
    private var bufferBitmap: Bitmap? = null
    /**
     * Created at most once, by adjustRange.
     */
    var capPaint: Paint? = null
        private set
    var selectPaint: Paint? = null
        private set

    init {
        setUp(dataSource, fit)
    }

    companion object {}

    abstract fun targetX(): Double
    abstract fun targetY(): Double
    abstract fun firstMinorYValue(): BigDecimal?
    abstract fun firstMinorXValue(): BigDecimal?
    abstract fun isSnapping(): Boolean

    abstract fun drawOverlay(canvas: Canvas)
    abstract fun applyScale(a: BigDecimal, b: BigDecimal)
    abstract fun setAnchor(x: Double, y: Double)

    // Binds the data source, optionally fits the view to it, and prepares the paints.
    fun setUp(dataSource: PatternRule, fit: Boolean) {
        this.dataSource = dataSource
        val density2 = DensityScaler.instance
        val chartStyle2 = density2.getScaleStyle(ColorScheme.DEFAULT)
        // When fit is set, the center moves to the target only if both coordinates are numbers.
        // The firstMinor values are unwrapped with !!, so a null throws NullPointerException.
        setSizeRequest(Int.MAX_VALUE, -3)
        if (fit) {
            val appState = AppContainer.sessionState
            val target = PointD(targetX(), targetY())
            if (!target.x.isNaN() && !target.y.isNaN()) {
                center = target
            }
            setRange(firstMinorYValue()!!, firstMinorXValue()!!)
        }
        val xVar = dataSource.variable
        setXAxisLabel(xVar)
        // When the data source has no label, the y label falls back to a formatted string built
        // with the x variable.
        setYAxisLabel(
            dataSource.label
                ?: AppContext.instance.format2(Lookup.unscrambleString(""), xVar),
        )
        linePaint2 = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = density2.dpToPx(2f)
        }
        gridPaint = Paint().apply {
            strokeWidth = density2.dpToPx(0.5f)
            val c = chartStyle2!!.getInteger("")!!
            style = Paint.Style.STROKE
            color = c
            isAntiAlias = true
        }
        thinPaint = Paint().apply {
            strokeWidth = density2.dpToPx(1f)
            style = Paint.Style.STROKE
            // Takes its color from gridPaint, so gridPaint must be built before this.
            color = gridPaint.color
            isAntiAlias = true
        }
        val pad = density2.dpToPx(15f).toInt()
        setPadding(pad, pad, pad, pad)
        startCoords = PointerCoords()
        currentCoords = PointerCoords()
        // onGestureUpdate reads anchorPoint with !!, so after setUp a gesture must start before
        // any update arrives.
        anchorPoint = null
        launchWorker()
    }

    fun setPointIndex(index: Int) {
        pointIndex = index
    }

    fun adjustRange() {
        // The paint is built once and later calls return at once. It is a 3dp stroke with round
        // caps.
        if (capPaint != null) return
        val density = DensityScaler.instance
        val chartStyle = density.getScaleStyle(ColorScheme.DEFAULT)
        capPaint = Paint().apply {
            isAntiAlias = true
            val c = chartStyle!!.getInteger("")!!
            color = c
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = density.dpToPx(3f)
        }
    }

    fun stopWorker() {
        // Builds selectPaint once in the same way, as a 7dp round-capped stroke.
        if (selectPaint != null) return
        val density = DensityScaler.instance
        val chartStyle = density.getScaleStyle(ColorScheme.DEFAULT)
        selectPaint = Paint().apply {
            isAntiAlias = true
            val c = chartStyle!!.getInteger("")!!
            color = c
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = density.dpToPx(7f)
        }
    }

    fun initPaints() {
        // Scans every candidate over the whole real line. When candidatesFor returns null, the
        // labels are left as they are.
        val candidates = dataSource.candidatesFor(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY) ?: return
        var maxX = 0.0
        var maxY = 0.0
        for (p in candidates) {
            // A point whose x is infinite or NaN is skipped whole, y included, because abs(NaN) <=
            // MAX_VALUE is false. For points (-3, 5) and (2, inf), maxX is 3 and maxY is 5. With
            // no points, both stay 0.
            if (Math.abs(p.x) <= Double.MAX_VALUE) {
                maxX = Math.max(Math.abs(p.x), maxX)
                val yAbs = Math.abs(p.y)
                if (Math.abs(yAbs) <= Double.MAX_VALUE) {
                    maxY = Math.max(yAbs, maxY)
                }
            }
        }
        setLabelRange(BigDecimal.valueOf(maxX), BigDecimal.valueOf(maxY))
        onLayoutChanged(true, false)
    }

    // Walks the item list from pointIndex and returns the first value in (lowerBound, upperBound].
    fun findNextValue(
        lowerBound: Double,
        upperBound: Double,
        y1: Double,
        y2: Double,
        x1: Double,
        x2: Double,
        data: ConditionalExpression,
    ): Double? {
        val items = data.items
        // A NaN lowerBound or null items gives null right away. Each item must be a Number, or the
        // cast throws.
        if (items != null && !lowerBound.isNaN()) {
            while (true) {
                val dataSize = data.items!!.size
                if (dataSize > pointIndex) {
                    val next = (data.items!![pointIndex] as Number).toDouble()
                    // A value above upperBound is returned as null without moving the cursor, so
                    // the same item is read again on the next call. Values at or below lowerBound
                    // are used up and skipped. For items [1, 3, 5], index 0 and bounds (2, 4], the
                    // call skips 1 and returns 3, leaving the index at 2. A later call with (4, 6]
                    // returns 5.
                    if (next > upperBound) return null
                    pointIndex++
                    if (lowerBound < next && next <= upperBound) {
                        return next
                    }
                } else return null
            }
        } else return null
    }

    fun drawContent2(canvas: Canvas) {
        val mid = xOrigin()
        val xDir = compareX(mid)
        val yOrig = yOrigin()
        val yDir = compareY(yOrig)
        // When compareX and compareY both return 0, no fading is needed and the overlay is drawn
        // straight onto the canvas.
        if (xDir == 0 && yDir == 0) {
            drawOverlay(canvas)
            return
        }
        val w = canvas.width
        val h = canvas.height
        val buf = bufferCanvas2
        // A buffer of the same size is cleared with CLEAR mode and reused. Otherwise the old
        // bitmap is recycled and both fields are nulled, so the next lines allocate a new
        // ARGB_8888 bitmap at the canvas size.
        if (buf != null && w == buf.width && h == buf.height) {
            val clearPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
            bufferCanvas2?.drawPaint(clearPaint)
        } else {
            bufferBitmap?.recycle()
            bufferBitmap = null
            bufferCanvas2 = null
        }
        val bitmap = bufferBitmap ?: Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { bufferBitmap = it }
        val canvas2 = bufferCanvas2 ?: Canvas(bitmap).also { bufferCanvas2 = it }
        val axisSize = tickSize()
        val labelGap2 = labelGap()
        drawOverlay(canvas2)
        // DST_IN multiplies the buffer's alpha by the gradient's alpha, so drawn content fades
        // out. CLAMP keeps the end colors past the gradient's ends.
        if (xDir != 0) {
            // For xDir -1, content is opaque up to xEnd - 2.5*labelGap and fully transparent from
            // xEnd on. With a labelGap of 10, the fade spans 25px.
            if (xDir == -1) {
                val xEnd = mid - axisSize
                val gradient = Paint(Paint.ANTI_ALIAS_FLAG)
                gradient.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                gradient.shader = LinearGradient(
                    (xEnd - 2.5f * labelGap2).toFloat(),
                    (h / 2.0).toFloat(),
                    xEnd.toFloat(),
                    (h / 2.0).toFloat(),
                    Color.BLACK,
                    0,
                    Shader.TileMode.CLAMP,
                )
                canvas2.drawPaint(gradient)
            } else {
                val xStart = mid + axisSize
                val gradient = Paint(Paint.ANTI_ALIAS_FLAG)
                gradient.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                gradient.shader = LinearGradient(
                    xStart.toFloat(),
                    (h / 2.0).toFloat(),
                    (xStart + 2.5f * labelGap2).toFloat(),
                    (h / 2.0).toFloat(),
                    0,
                    Color.BLACK,
                    Shader.TileMode.CLAMP,
                )
                canvas2.drawPaint(gradient)
            }
        }
        if (yDir != 0) {
            // For yDir -1, content is transparent at yStart and below, and fades in to opaque at
            // 2.5*labelGap above it.
            if (yDir == -1) {
                val yStart = yOrig - axisSize
                val gradient = Paint(Paint.ANTI_ALIAS_FLAG)
                gradient.shader = LinearGradient(
                    (w / 2.0).toFloat(),
                    yStart.toFloat(),
                    (w / 2.0).toFloat(),
                    (yStart - 2.5f * labelGap2).toFloat(),
                    0,
                    Color.BLACK,
                    Shader.TileMode.CLAMP,
                )
                gradient.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                canvas2.drawPaint(gradient)
            } else {
                val yEnd = yOrig + axisSize
                val gradient = Paint(Paint.ANTI_ALIAS_FLAG)
                gradient.shader = LinearGradient(
                    (w / 2.0).toFloat(),
                    (yEnd + 2.5f * labelGap2).toFloat(),
                    (w / 2.0).toFloat(),
                    yEnd.toFloat(),
                    Color.BLACK,
                    0,
                    Shader.TileMode.CLAMP,
                )
                gradient.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                canvas2.drawPaint(gradient)
            }
        }
        // The faded buffer is drawn onto the real canvas in a single pass.
        canvas.drawBitmap(bitmap, 0f, 0f, Paint())
    }

    fun evaluateAt(expression: Node, d: Double, lowerBound: Double, upperBound: Double): Double {
        val value = dataSource.evaluateOperand(expression, d)
        // An infinite result is replaced by 1.1 times the bound of the same sign. With bounds -5
        // and 5, +Infinity becomes 5.5.
        return if (value.isInfinite()) {
            if (value < 0) lowerBound * 1.1 else upperBound * 1.1
        } else {
            value
        }
    }

    // Bisects towards the boundary between defined and undefined values of the expression.
    fun bisect(expression: Node, start: Double, textLimit: Boolean, availableWidth: Double): Double {
        var lo = start
        var hi = start + availableWidth
        // Fifteen halvings shrink the interval to availableWidth/32768. A width of 1 gives about
        // 3e-5 precision.
        for (i in 0 until 15) {
            val mid = (lo + hi) / 2
            val value = dataSource.evaluateOperand(expression, mid)
            // When textLimit is true, lo moves onto points where the value is defined. When it is
            // false, lo moves onto NaN points. The side returned is lo for true and hi for false.
            if (textLimit == !value.isNaN()) {
                lo = mid
            } else {
                hi = mid
            }
        }
        return if (textLimit) lo else hi
    }

    override fun onGestureStart(coords: PointerCoords, current: PointerCoords?) {
        startCoords = coords
        currentCoords = current
        // Copies the center rather than keeping a reference, so later changes to the center leave
        // the gesture's reference point fixed.
        anchorPoint = PointD(center!!.x, center!!.y)
        xScale2 = minValue
        yScale2 = maxValue
    }

    override fun onGestureUpdate(coords: PointerCoords, coords1: PointerCoords?) {
        val appState = AppContainer.sessionState
        val curr = currentCoords
        val newX: Double
        val newY: Double
        // With two pointers, the gesture is a pinch. With one, the code further down pans only.
        if (curr != null && coords1 != null) {
            if (isSnapping()) {
                val anchorDist = distance(startCoords.x.toDouble(), startCoords.y.toDouble(), anchorPoint!!.x, anchorPoint!!.y)
                val currDist = distance(startCoords.x.toDouble(), startCoords.y.toDouble(), curr.x.toDouble(), curr.y.toDouble())
                val newDist = distance(coords.x.toDouble(), coords.y.toDouble(), coords1.x.toDouble(), coords1.y.toDouble())
                // The factor applied below works out to currDist/newDist. Spreading the fingers
                // from 100px to 200px halves the base scale. The x value is used for both axes.
                val scale = anchorDist / currDist * newDist
                val newXScale = try {
                    xScale2!!.multiply(BigDecimal.valueOf(anchorDist / scale))
                } catch (_: NumberFormatException) {
                    return
                }
                if (isValidRange(newXScale, newXScale)) {
                    applyScale(newXScale, newXScale)
                    onLayoutChanged(true, false)
                }
                // The anchor keeps its offset from the touch point, stretched by the same factor
                // as the pinch.
                newX = coords.x + (anchorPoint!!.x - startCoords.x) / currDist * newDist
                newY = coords.y + (anchorPoint!!.y - startCoords.y) / currDist * newDist
            } else {
                // Spans on each axis are floored at 20dp so that nearly aligned fingers do not
                // give huge ratios. A new span under 20dp becomes the smaller of 20dp and the
                // current span.
                val minDelta = DensityScaler.instance.dpToPx(20f).toDouble()
                val absDx = absDiff(startCoords.x.toDouble(), anchorPoint!!.x)
                val absDy = absDiff(startCoords.y.toDouble(), anchorPoint!!.y)
                val currentDx = absDiff(startCoords.x.toDouble(), curr.x.toDouble()).let { if (it < minDelta) minDelta else it }
                val currentDy = absDiff(startCoords.y.toDouble(), curr.y.toDouble()).let { if (it < minDelta) minDelta else it }
                val newDx = absDiff(coords.x.toDouble(), coords1.x.toDouble()).let { if (it < minDelta) Math.min(minDelta, currentDx) else it }
                val newDy = absDiff(coords.y.toDouble(), coords1.y.toDouble()).let { if (it < minDelta) Math.min(minDelta, currentDy) else it }
                val newAbsDx = absDx / currentDx * newDx
                val newAbsDy = absDy / currentDy * newDy
                // newAbsDx is 0 only when the anchor lines up with the start touch on that axis,
                // which would give 0/0. The update is skipped in that case.
                if (newAbsDx == 0.0) return
                if (newAbsDy == 0.0) return
                // The factor works out to currentDx/newDx. Going from 100px to 50px doubles the x
                // scale.
                val newXScale2 = xScale2!!.multiply(BigDecimal.valueOf(absDx / newAbsDx))
                val newYScale = yScale2!!.multiply(BigDecimal.valueOf(absDy / newAbsDy))
                // Out-of-range scales are not applied, but the center below still moves.
                if (isValidRange(newXScale2, newYScale)) {
                    applyScale(newXScale2, newYScale)
                    onLayoutChanged(true, false)
                }
                newX = coords.x + (anchorPoint!!.x - startCoords.x) / currentDx * newDx
                newY = coords.y + (anchorPoint!!.y - startCoords.y) / currentDy * newDy
            }
        } else {
            // Single-pointer pan: the anchor keeps its original offset from the touch point.
            newX = coords.x + (anchorPoint!!.x - startCoords.x)
            newY = coords.y + (anchorPoint!!.y - startCoords.y)
        }
        center = PointD(newX, newY)
        setAnchor(newX, newY)
    }

    /** Whether both scales lie within the zoom limits. */
    fun isValidRange(xScale: BigDecimal, yScale: BigDecimal): Boolean {
        val limits = BaseExpression.limits
        // Both bounds are inclusive, and both scales must fit.
        return xScale >= limits.lowerBound && xScale <= limits.upperBound &&
            yScale >= limits.lowerBound && yScale <= limits.upperBound
    }

    override fun onEvent(event: ChartEvent) {}

    override fun onShow() {
        val appState = AppContainer.sessionState
        // Flips the session's isRemembered flag, marks the editor mode pending and redraws.
        val zoom = !appState.isRemembered
        appState.isRemembered = zoom
        val dialogState = BaseEditor.current.mode
        dialogState!!.markPending(true)
        markDirty()
        onLayoutChanged(true, false)
    }

    override fun onClose() {
        val appState = AppContainer.sessionState
        // Flips isDynamic and marks the editor mode pending.
        val negative = !appState.isDynamic
        appState.isDynamic = negative
        val dialogState = BaseEditor.current.mode
        dialogState!!.markPending(true)
        markDirty()
    }

    override fun onHide() {
        // Resets the view: center from the current size, and range and scale both set to 1.
        center = createCenterPoint(width, height)
        setRange(BigDecimal.ONE, BigDecimal.ONE)
        val appState = AppContainer.sessionState
        setAnchor(center!!.x, center!!.y)
        applyScale(BigDecimal.ONE, BigDecimal.ONE)
        val dialogState = BaseEditor.current.mode
        dialogState!!.markPending(true)
        onLayoutChanged(true, false)
        markDirty()
    }

    override fun onBegin() {
        RangeSettingsDialog().showSafely(LabelKeys.decode(""))
    }

    override fun onLoad() {
        val appState = AppContainer.sessionState
        val decomposed = appState.isClipped
        // Flips isClipped. Only when it was false beforehand are range and scale set to the
        // average of minValue and maxValue. For 2 and 4, that is 3 on both axes.
        appState.isClipped = !decomposed
        if (!decomposed) {
            val range = minValue!!.add(maxValue)
            val half = range.divide(
                Arithmetic.util.getTwo(),
                mathContext,
            )
            setRange(half!!, half)
            applyScale(half, half)
            onLayoutChanged(true, false)
        }
        val dialogState = BaseEditor.current.mode
        dialogState!!.markPending(true)
        markDirty()
    }

    override fun onKill() {}

    fun distance(x1: Double, y1: Double, x2: Double, y2: Double): Double {
        val dx = x1 - x2
        val dy = y1 - y2
        // Euclidean distance between two points.
        return Math.sqrt(dx * dx + dy * dy)
    }

    private fun absDiff(a: Double, b: Double): Double = Math.abs(a - b)

    val contentWidth: Double
        get() = (width - paddingRight).toDouble()

    val leftInset: Double
        get() = paddingLeft.toDouble()
}
