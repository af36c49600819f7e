package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import kotlin.math.max
import kotlin.math.min

class PlotView(context: Context, private var dataSource: ExpressionNode?) : GraphView(context), StateListener,
    TouchListener {
    private var strokePaint: Paint? = null

    private var fillPaint: Paint? = null

    private var highlightPaint: Paint? = null

    private var values: MutableList<MutableList<Double?>>

    private var path2: Path? = null

    private var backgroundPaint2: Paint? = null

    /** The plot's title (the two variables it runs along). */
    private var title: String? = null

    fun setTitle(title: String?) {
        this.title = title
    }

    /** Sets the graph's paints and scene up again (GraphView.init) after the plot's own paints. */
    private fun initLayers() = init()

    init {
        this.values = ArrayList()
        loadData(dataSource)
    }

    fun getCachedValue(i: Int, j: Int): Double? {
        if (this.values.size <= j) return null
        val jValues = this.values[j]
        if (jValues.size <= i) return null
        return jValues[i]
    }

    fun loadData(source: ExpressionNode?) {
        dataSource = source
        values = ArrayList()

        setSizeRequest(Int.MAX_VALUE, -3)

        val zl = source!!.firstVariable
        val yl = source.secondVariable
        setZLabel(zl)
        setYLabel(yl)

        setTitle(LocaleText.getInstance().format2(FormulaParser2.decode(""), zl, yl))

        strokePaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            textSize = 30f
            strokeWidth = ScreenUtils.getInstance().dpToPx(0.8f)
        }
        fillPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
        }
        highlightPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
        }
        val padding = ScreenUtils.getInstance().dpToPx(15f).toInt()
        setPadding(padding, padding, padding, padding)

        backgroundPaint2 = Paint().apply {
            style = Paint.Style.FILL
        }

        path2 = Path()

        initLayers()

        applyTheme(AppSettings2.getSettings().isValid())
    }

    override fun applyTheme(valid: Boolean) {
        super.applyTheme(valid)

        val scaleStyle = ScreenUtils.getInstance().getScaleStyle(ColorScheme.DEFAULT)

        if (valid) {
            strokePaint!!.setColor(scaleStyle!!.getInteger("")!!)
            fillPaint!!.setColor(scaleStyle.getInteger("")!!)
            highlightPaint!!.setColor(scaleStyle.getInteger("")!!)
        } else {
            strokePaint!!.setColor(scaleStyle!!.getInteger("")!!)
            fillPaint!!.setColor(scaleStyle.getInteger("")!!)
            highlightPaint!!.setColor(scaleStyle.getInteger("")!!)
        }
    }

    fun storeValue(i: Int, j: Int, value: Double) {
        while (values.size <= j) {
            values.add(ArrayList())
        }

        val jValues: MutableList<Double?> = values[j]

        while (jValues.size <= i) {
            jValues.add(null)
        }

        jValues[i] = value
    }

    private fun updateScales() {
        values.clear()
    }

    fun quadrantOf(origin: PointF, p: PointF): Int {
        val right = (p.x - origin.x) >= 0
        val down = (p.y - origin.y) >= 0
        if (right) return if (down) 3 else 0
        return if (down) 2 else 1
    }

    override fun onShow() {
        val gs = AppSettings2.getSettings()
        gs.setRemembered(!gs.isRemembered())
        BaseController.getCurrent()!!.setDirty(true)
        markDirty()
    }

    fun drawCell(
        canvas: Canvas, minX: Double, minY: Double, maxX: Double, maxY: Double, highlight: Boolean
    ) {
        val zFunc = { x: Double, y: Double -> wrapAdd(x, y) }

        val v00 = zFunc(minX, minY)
        if (v00.isNaN()) return
        val v10 = zFunc(maxX, minY)
        if (v10.isNaN()) return
        val v01 = zFunc(minX, maxY)
        if (v01.isNaN()) return
        val v11 = zFunc(maxX, maxY)
        if (v11.isNaN()) return

        val minZ = zMin
        val maxZ = zMax

        // Skip cells lying entirely outside the Z range
        if (v00 < minZ && v10 < minZ && v01 < minZ && v11 < minZ) return
        if (v00 > maxZ && v10 > maxZ && v01 > maxZ && v11 > maxZ) return

        // Clamp corner heights to the Z range
        val a = LocaleText.getInstance().clamp(v00, minZ, maxZ)
        val b = LocaleText.getInstance().clamp(v10, minZ, maxZ)
        val c = LocaleText.getInstance().clamp(v01, minZ, maxZ)
        val d = LocaleText.getInstance().clamp(v11, minZ, maxZ)

        // Create rectangle points
        val aP2 = toScreen(minX, minY, a)
        val bP2 = toScreen(maxX, minY, b)
        val cP2 = toScreen(minX, maxY, c)
        val dP2 = toScreen(maxX, maxY, d)

        // Unclamped corners, used only to decide which side of the cell is visible
        val aP = if (v00 == a) aP2 else toScreen(minX, minY, v00)
        val cP = if (v01 == c) cP2 else toScreen(minX, maxY, v01)
        val bP = if (v10 == b) bP2 else toScreen(maxX, minY, v10)

        val aDist = compareAngles(aP, cP, bP)

        val octant = getOctant(getRotation())
        val outboundSmallAngle = when (octant) {
            0, 1, 4, 5 -> aDist <= 0
            else -> aDist > 0
        }

        if (highlight) {
            val hsv = floatArrayOf(
                max(
                    LocaleText.getInstance().mapRange(
                        min(1.0, max(0.0, (maxZ - ((v00 + v10 + v01 + v11) / 4)) / (maxZ - minZ))).toFloat() * 360f,
                        0f,
                        270f,
                        -15f,
                        230f
                    ), 0f
                ),
                1f,
                1f
            )
            strokePaint!!.setColor(Color.HSVToColor(hsv))
        } else if (!outboundSmallAngle) fillPaint!!.setColor(
            colorForValue(
                when (octant) {
                    2, 3, 4, 5 -> (v00 - v10) / (minX - maxX)
                    else -> (v01 - v11) / (minX - maxX)
                }
            )
        )

        // Draw surface
        path2!!.reset()
        path2!!.moveTo(aP2.x, aP2.y)
        path2!!.lineTo(bP2.x, bP2.y)
        path2!!.lineTo(dP2.x, dP2.y)
        path2!!.lineTo(cP2.x, cP2.y)
        path2!!.lineTo(aP2.x, aP2.y)

        // Fill plane
        canvas.drawPath(path2!!, if (outboundSmallAngle) highlightPaint!! else fillPaint!!)

        // Draw edges
        canvas.drawPath(path2!!, strokePaint!!)
    }

    // Compares the directions from origin to p and to q, first by quadrant, then by slope
    fun compareAngles(origin: PointF, p: PointF, q: PointF): Int {
        val pQuad = quadrantOf(origin, p)
        val qQuad = quadrantOf(origin, q)
        if (pQuad > qQuad) {
            if (pQuad == 3 && qQuad == 0) return -1
            if ((pQuad == 3 && qQuad == 1) || (pQuad == 2 && qQuad == 0)) {
                return if (slope(origin, p) > slope(origin, q)) 1 else -1
            }
            return 1
        } else if (pQuad < qQuad) {
            if (pQuad == 0 && qQuad == 3) return 1
            if ((pQuad == 1 && qQuad == 3) || (pQuad == 0 && qQuad == 2)) {
                return if (slope(origin, p) > slope(origin, q)) 1 else -1
            }
            return -1
        }

        return slope(origin, q).compareTo(slope(origin, p))
    }

    fun slope(origin: PointF, intersect: PointF): Float {
        return (intersect.y - origin.y) / (intersect.x - origin.x)
    }

    override fun onBegin() {
        Assert.fail(FormulaParser2.decode(""))
    }

    override fun onLoad() {
        val s = AppSettings2.getSettings()
        val wasClipped = s.isClipped()
        s.setClipped(!wasClipped)
        if (!wasClipped) {
            // Give all three axes the same length around their current centres
            val minX = xMin
            val maxX = xMax
            val minY = yMin
            val maxY = yMax
            val minZ = zMin
            val maxZ = zMax
            val avgW = (maxX - minX + maxY - minY + maxZ - minZ) / 3
            val half = 2.0
            val startX = (maxX + minX - avgW) / half
            val startY = (maxY + minY - avgW) / half
            val startZ = (maxZ + minZ - avgW) / half
            setRanges(
                startX,
                startX + avgW,
                startY,
                startY + avgW,
                startZ,
                startZ + avgW
            )
        }

        BaseController.getCurrent()!!.setDirty(true)
    }

    override fun onHide() {
        setRanges(-5.0, 5.0, -5.0, 5.0, -5.0, 5.0)
        // 60 degrees in radians
        setRotation(1.0471976f)
    }

    override fun onKill() {
        val gs = AppSettings2.getSettings()
        val wasValid = gs.isValid()
        gs.setValid(!wasValid)
        BaseController.getCurrent()!!.setDirty(true)
        applyTheme(!wasValid)
        markDirty()
    }

    override fun onEvent(event: ChartEvent) {
        setDragMode(event)
    }

    override fun onClose() {
        Assert.fail(NamedValue.decodeString(""))
    }


    override fun onLayoutChanged(sizeChanged: Boolean, invalidate: Boolean) {
        super.onLayoutChanged(sizeChanged, invalidate)
        if (sizeChanged) {
            updateScales()
        }
    }

    override fun drawContent(canvas: Canvas) {
        drawBorder(canvas)
        canvas.save()
        // Prevent drawings from flowing out of frame bounds
        canvas.clipRect(
            paddingLeft,
            paddingTop,
            width - paddingRight,
            height - paddingBottom
        )
        drawFrame3D(canvas)

        drawGrid(canvas)

        drawFrameBack(canvas)

        canvas.restore()
    }

    // Walks the grid cells in the order quadrantTable gives for the current octant
    private fun drawGrid(canvas: Canvas) {
        val valid = AppSettings2.getSettings().isValid()

        val minX = xMin
        val maxX = xMax
        val minY = yMin
        val maxY = yMax
        val xRatio = xUnit
        val yRatio = yUnit
        val octant = getOctant(getRotation())

        val primaryAxis = quadrantTable[octant]

        val addY = primaryAxis[0] == 1
        val flipX = primaryAxis[1] == 1
        val flipY = primaryAxis[2] == 1

        val overdrawY = (maxY - minY) / 10000
        val yGridMax = if (flipY) maxY + overdrawY else minY - overdrawY
        val overdrawX = (maxX - minX) / 10000
        val xGridMax = if (flipX) overdrawX + maxX else minX - overdrawX

        if (addY) {
            var prevY = if (flipY) minY else maxY
            var y = if (flipY) prevY + yRatio else prevY - yRatio
            while (if (flipY) y <= yGridMax else y >= yGridMax) {
                var prevX = if (flipX) minX else maxX
                var x = if (flipX) prevX + xRatio else prevX - xRatio
                while (if (flipX) x <= xGridMax else x >= xGridMax) {
                    drawCell(canvas, x, y, prevX, prevY, valid)
                    prevX = x
                    x = if (flipX) x + xRatio else x - xRatio
                }
                prevY = y
                y = if (flipY) y + yRatio else y - yRatio
            }
        } else {
            var prevX = if (flipX) minX else maxX
            var x = if (flipX) prevX + xRatio else prevX - xRatio
            while (if (flipX) x <= xGridMax else x >= xGridMax) {
                var prevY = if (flipY) minY else maxY
                var y = if (flipY) prevY + yRatio else prevY - yRatio

                while (if (flipY) y <= yGridMax else y >= yGridMax) {
                    drawCell(canvas, x, y, prevX, prevY, valid)
                    prevY = y
                    y = if (flipY) y + yRatio else y - yRatio
                }
                prevX = x
                x = if (flipX) x + xRatio else x - xRatio
            }
        }
    }

    fun wrapAdd(x: Double, y: Double): Double {
        val plotX = xUnit
        val i = Math.rint((x - xMin) / plotX).toInt()
        val plotY = yUnit
        val j = Math.rint((y - yMin) / plotY).toInt()

        var value = getCachedValue(i, j)
        if (value == null) {
            value = dataSource!!.evaluate(x, y)
            storeValue(i, j, value)
        }
        return value
    }

    private val quadrantTable = arrayOf<IntArray>()

    private fun colorForValue(deltaY: Double): Int {
        val colorIntensity = min(max(0, 255 - ((-deltaY * 50).toInt())), 255)
        val brightness = max(
            LocaleText.getInstance().mapRange(colorIntensity.toFloat(), 0f, 255f, 128f, 255f).toInt(), 196
        )
        return Color.rgb(brightness, brightness, brightness)
    }
}
