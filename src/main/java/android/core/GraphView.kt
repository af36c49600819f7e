package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.view.MotionEvent
import android.view.ViewParent
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.log
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Base view that draws a rotatable 3D plot box with axes, ticks and labels.
 */
abstract class GraphView(context: Context) : GestureCanvasView(context) {
    /**
     * One fortieth of the current y-range.
     */
    val yUnit: Double
        get() = (yMax - yMin) / 40.0

    /**
     * One fortieth of the current x-range.
     */
    val xUnit: Double
        get() = (xMax - xMin) / 40.0

    /**
     * Side length of the drawing area: the smaller of 80% of the width and 60% of the height.
     */
    val minLabelSize: Double
        get() = Math.min(layoutWidth * .8f, layoutHeight * .6f).toDouble()

    /**
     * Maps a data-space point to its screen position. toScreen reads it by the data point, and
     * clearCache empties it every time onLayoutChanged runs. Any entry therefore belongs to the
     * current ranges, rotation and layout only.
     */
    private lateinit var projectionCache: MutableMap<PointD, PointF>
    /**
     * Strokes the box edges and outlines. facePaint fills the six faces that drawQuad paints.
     */
    private lateinit var gridPaint: Paint
    private lateinit var facePaint: Paint
    /**
     * Reused by every drawQuad call and reset at the start of each one, so no shape carries over
     * into the next face.
     */
    private lateinit var path: Path
    /**
     * Draws axis lines, ticks and tick labels. labelPaint is a smaller copy that MathTextRenderer
     * uses beside it.
     */
    private lateinit var axisPaint: Paint
    private lateinit var labelPaint: Paint

    /**
     * Pixels per data unit on each axis, set in onLayoutChanged as minLabelSize divided by the
     * axis span. For example, a size of 800 over x from -10 to 10 gives 40. toScreenY divides the
     * y term by a further 4.
     */
    private var xScale: Double = 0.toDouble()
    private var yScale: Double = 0.toDouble()
    private var zScale: Double = 0.toDouble()
    /**
     * The current visible ranges. Outside init they change only through setRanges, which also
     * saves them to settings, with z stored as tMin/tMax.
     */
    var xMin: Double = 0.toDouble()
        private set
    var xMax: Double = 0.toDouble()
        private set
    var yMin: Double = 0.toDouble()
        private set
    var yMax: Double = 0.toDouble()
        private set
    var zMin: Double = 0.toDouble()
        private set
    var zMax: Double = 0.toDouble()
        private set
    /**
     * Minor tick spacing, major label spacing and a copy of the major spacing, filled by
     * computeXTicks, computeYTicks, computeZTicks or updateScales.
     */
    private var xMinor: Double = 0.toDouble()
    private var xMajor: Double = 0.toDouble()
    private var xStep: Double = 0.toDouble()
    private var yMajor: Double = 0.toDouble()
    private var yMinor: Double = 0.toDouble()
    private var yStep: Double = 0.toDouble()
    private var zMinor: Double = 0.toDouble()
    private var zMajor: Double = 0.toDouble()
    private var zStep: Double = 0.toDouble()
    /**
     * Rotation about the vertical axis in radians. The rotate gesture keeps it in [0, 2π), the
     * range that getOctant expects.
     */
    var viewAngle: Float = 0.toFloat()
        private set
    /**
     * The value viewAngle had when the gesture started. Rotation during a drag is added to this
     * base, not to the value that keeps changing.
     */
    private var prevRotation: Float = 0.toFloat()
    /**
     * The data point under the finger, or between two fingers, at gesture start. It is set only in
     * the pan modes, and pan offsets are measured from it.
     */
    private var dragOrigin: PointD? = null

    /**
     * Chooses between ROTATE, PAN_XY and PAN_XYZ handling. It starts from the saved setting named
     * angleUnit.
     */
    private var dragMode: ChartEvent? = null

    /**
     * Touch positions at gesture start. In ROTATE mode the horizontal drag is measured from
     * firstCoords.x.
     */
    private var firstCoords: MotionEvent.PointerCoords? = null
    private var secondCoords: MotionEvent.PointerCoords? = null
    /**
     * Two-finger spread at gesture start in data units, per axis. The zoom factor is the ratio of
     * this spread to the current spread.
     */
    private var dragXSpan: Double = 0.toDouble()
    private var dragYSpan: Double = 0.toDouble()
    private var dragZSpan: Double = 0.toDouble()
    /**
     * Screen rectangle around all drawn faces, rebuilt in drawFrame3D and tested by isTouchInside.
     */
    private lateinit var bounds: RectF
    private var xLabel: String? = null
    private var yLabel: String? = null
    private var zLabel: String? = null
    /**
     * Snapshot of the ranges taken in onGestureStart. All projections during a gesture use these
     * values, so the touch-to-data mapping stays fixed while setRanges changes the live ranges.
     */
    private var xMinStart: Double = 0.toDouble()
    private var xMaxStart: Double = 0.toDouble()
    private var yMinStart: Double = 0.toDouble()
    private var yMaxStart: Double = 0.toDouble()
    private var zMinStart: Double = 0.toDouble()
    private var zMaxStart: Double = 0.toDouble()

    init {
        // Runs from the constructor, so every lateinit field is set before any other member is
        // used.
        init()
    }

    fun init() {
        projectionCache = HashMap()
        gridPaint = Paint()
        gridPaint.isAntiAlias = true
        facePaint = Paint()
        facePaint.isAntiAlias = true
        facePaint.style = Paint.Style.FILL
        path = Path()
        axisPaint = Paint()
        val screenUtil = ScreenUtils
        // Axis strokes are 1.5dp wide, and the text size follows the platform's small text
        // appearance.
        axisPaint.strokeWidth = screenUtil.dpToPx(1.5f)
        axisPaint.textSize = screenUtil.getAttrDimensionPixels(android.R.attr.textAppearanceSmall)
        axisPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)
        axisPaint.isAntiAlias = true
        // Copies the axis paint's typeface and other settings, then scales its text to about seven
        // ninths. For example, 18px becomes 14px.
        labelPaint = Paint(axisPaint)
        labelPaint.isAntiAlias = true
        labelPaint.textSize = axisPaint.textSize * .7777778f
        firstCoords = MotionEvent.PointerCoords()
        secondCoords = MotionEvent.PointerCoords()
        // Restores the saved drag mode, rotation and ranges. The rotation comes from angleStep and
        // the z-range from tMin/tMax.
        val settings = AppSettings2.settings
        dragMode = settings.angleUnit
        viewAngle = settings.angleStep
        xMin = settings.xMin
        xMax = settings.xMax
        yMin = settings.yMin
        yMax = settings.yMax
        zMin = settings.tMin
        zMax = settings.tMax
        // Stays empty until drawFrame3D fills it, so isTouchInside rejects every point before the
        // first frame.
        bounds = RectF()
    }

    /**
     * Set the label text for the z-axis.
     */
    fun setZLabel(zLabel: String?) {
        this.zLabel = zLabel
    }

    /**
     * Set label text for the y-axis.
     */
    fun setYLabel(yLabel: String?) {
        this.yLabel = yLabel
    }

    /**
     * Set the label text for the x-axis.
     */
    fun setXLabel(xLabel: String?) {
        this.xLabel = xLabel
    }

    /**
     * Translate x, y coordinates to 3D coordinates centered at the origin.
     */
    fun toScene(x: Double, y: Double, z: Double): PointD {
        // Apply rotation about origin
        val xCen = (xMax + xMin) / 2
        // Moves the box centre to the origin.
        val yCen = (yMax + yMin) / 2
        val zCen = (zMax + zMin) / 2
        val dx = xMax - xMin
        val dy = yMax - yMin
        // Expresses x and y as fractions of their spans, from -0.5 to 0.5 inside the box. Rotation
        // then happens in a square and is scaled back by dx and dy, so the box turns as a square
        // whatever the two ranges are.
        val sx = (x - xCen) / dx
        val sy = (y - yCen) / dy
        // z is only centred. It is never rotated or scaled here.
        val zObj = z - zCen
        // With no rotation, sx*dx and sy*dy are just the centred x and y.
        if (viewAngle == 0f) {
            return PointD(sx * dx, sy * dy, zObj)
        }
        // Polar radius and angle of the normalized point, with the view angle added. For example,
        // sx=0.5, sy=0 and viewAngle=π/2 give a=0.5 and θ=π/2, so x0 is about 0 and y0=0.5·dy.
        val a = squareRoot(square(sx) + square(sy))
        val θ = angleOf(sx, sy) + viewAngle
        val x0 = a * cos(θ) * dx
        val y0 = a * sin(θ) * dy
        return PointD(x0, y0, zObj)
    }

    /**
     * Set the view rotation angle.
     * @param θ The rotation angle in radians.
     */
    fun rotateTo(θ: Float) {
        // Saves the angle, marks the editor dirty, clears the projection cache and recomputes
        // scales through onLayoutChanged, then requests a redraw.
        viewAngle = θ
        AppSettings2.settings.angleStep = θ
        BaseEditor.getInstance()!!.isDirty = true
        onLayoutChanged(false, true)
        markDirty()
    }

    /**
     * Map a touch position to an x value using the ranges saved at drag start.
     */
    fun projectX(coords: MotionEvent.PointerCoords?, θ: Double, useZ: Boolean): Double {
        // sx is the horizontal touch fraction across the square of 80% of the width. The x value
        // is the start-of-gesture x-range scaled by cos θ. For example, θ=0, sx=0.5 and a range of
        // 0..10 give 5.
        val sx = normalizeX(coords!!.x).toDouble()
        val x0 = xMinStart + (xMaxStart - xMinStart) * cos(θ) * sx
        if (!useZ) {
            return x0
        }
        // When useZ is set, the vertical touch fraction also feeds in through sin θ.
        val sy = normalizeY(coords.y).toDouble()
        return x0 + (xMaxStart - xMinStart) * sin(θ) * sy
    }

    /**
     * Map a touch position to a y value using the ranges saved at drag start.
     */
    fun projectY(coords: MotionEvent.PointerCoords?, θ: Double, useZ: Boolean): Double {
        // Uses the angle 2π−θ, so sin(a) is −sin θ and cos(a) is cos θ. At θ=0 the horizontal term
        // drops out and y comes only from the vertical fraction, and only when useZ is set.
        val sx = normalizeX(coords!!.x).toDouble()
        val a = 2 * Math.PI - θ
        val y0 = yMinStart + (yMaxStart - yMinStart) * sin(a) * sx
        if (!useZ) {
            return y0
        }
        val sy = normalizeY(coords.y).toDouble()
        return y0 + (yMaxStart - yMinStart) * cos(a) * sy
    }

    /**
     * Modify paint colors based on dark or light theme.
     */
    open fun applyTheme(dark: Boolean) {
        val colors = ScreenUtils.getScaleStyle(Theme.DEFAULT)
        if (dark) {
            setPaintColor(colors!!.getInteger("")!!)
            facePaint.color = colors.getInteger("")!!
            gridPaint.color = colors.getInteger("")!!
            axisPaint.color = colors.getInteger("")!!
        } else {
            setPaintColor(colors!!.getInteger("")!!)
            facePaint.color = colors.getInteger("")!!
            gridPaint.color = colors.getInteger("")!!
            axisPaint.color = colors.getInteger("")!!
        }
    }

    /**
     * Retrieves cached coordinates if already computed, otherwise converts 3D coordinates to view space.
     */
    fun toScreen(x: Double, y: Double, z: Double): PointF {
        // Looks up by the data-space point, before any rotation.
        val key = PointD(x, y, z)
        val cached = projectionCache[key]
        if (cached != null) {
            return cached
        }
        // Data point to centred, rotated scene coordinates, then scene to pixels.
        val svPoint = toScene(x, y, z)
        val point = PointF()
        point.x = toScreenX(svPoint.x, svPoint.y, svPoint.z)
        point.y = toScreenY(svPoint.x, svPoint.y, svPoint.z)
        return point
    }

    /**
     * Get the square root of the specified argument.
     */
    fun squareRoot(a: Double): Double {
        return sqrt(a)
    }

    /**
     * Set the bounds range for all axes and redraw the view.
     */
    fun setRanges(
        nxMin: Double,
        nxMax: Double,
        nyMin: Double,
        nyMax: Double,
        nzMin: Double,
        nzMax: Double
    ): Boolean {
        // Rejects the whole update if any bound fails isInRange, so no partial change happens and
        // the caller gets false. Min is not checked against max.
        if (!isInRange(nxMin) || !isInRange(nxMax) || !isInRange(nyMin) || !isInRange(nyMax)
            || !isInRange(nzMin) || !isInRange(nzMax)
        ) {
            return false
        }
        xMin = nxMin
        xMax = nxMax
        yMin = nyMin
        yMax = nyMax
        zMin = nzMin
        zMax = nzMax
        val settings = AppSettings2.settings
        // Saves the new ranges so init restores them later. The z-range goes into tMin/tMax.
        settings.xMin = nxMin
        settings.xMax = nxMax
        settings.yMin = nyMin
        settings.yMax = nyMax
        settings.tMin = nzMin
        settings.tMax = nzMax
        BaseEditor.getInstance()!!.isDirty = true
        // Clears cached projections and recomputes scales and ticks before the redraw request that
        // follows.
        onLayoutChanged(true, false)
        markDirty()
        return true
    }

    /**
     * Distance between two touches along the y-axis, at least 5% of the y-range.
     */
    fun getDragDelta(
        first: MotionEvent.PointerCoords?, second: MotionEvent.PointerCoords?,
        rotation: Float, dragMode: ChartEvent?
    ): Double {
        // Both touches are projected to y with the start-of-gesture ranges. In any mode other than
        // the two pan modes both values are 0, so the 5% floor is returned.
        val x1: Double
        val x2: Double
        if (dragMode == ChartEvent.PAN_XY || dragMode == ChartEvent.PAN_XYZ) {
            x1 = projectY(first, rotation.toDouble(), dragMode == ChartEvent.PAN_XY)
            x2 = projectY(second, rotation.toDouble(), dragMode == ChartEvent.PAN_XY)
        } else {
            x1 = 0.0
            x2 = 0.0
        }
        val d = abs(x1 - x2)
        // The floor keeps the zoom ratio in onGestureUpdate finite when the fingers are close
        // together. With a y-range of 0..20, touches 0.3 apart return 1.0.
        val minD = 0.05f * (yMaxStart - yMinStart)
        return if (d < minD) minD else d
    }

    /**
     * Normalize raw x-pixel data into a square region based on a defined grid size.
     */
    fun normalizeX(x: Float): Float {
        // The region is 80% of the width wide and centred on center. For a width of 1000 and
        // center.x of 500 it starts at 100, so x=500 gives 0.5. Touches outside the region fall
        // outside [0, 1].
        val size = (layoutWidth * .8f)
        val x0 = (center!!.x - size / 2).toFloat()
        return (x - x0) / (x0 + size - x0)
    }

    /**
     * Distance between two touches along the x-axis, at least 5% of the x-range.
     */
    fun getDragAmount(
        first: MotionEvent.PointerCoords?, second: MotionEvent.PointerCoords?, rotation: Float,
        mode: ChartEvent?
    ): Double {
        // Unlike getDragDelta, a non-pan mode goes to Preconditions.fail and then returns 0.0.
        val x1: Double
        val x2: Double
        if (mode == ChartEvent.PAN_XY || mode == ChartEvent.PAN_XYZ) {
            x1 = projectX(first, rotation.toDouble(), mode == ChartEvent.PAN_XY)
            x2 = projectX(second, rotation.toDouble(), mode == ChartEvent.PAN_XY)
        } else {
            Preconditions.fail("$mode")
            return 0.0
        }
        val d = abs(x1 - x2)
        val minD = (.05f * (xMaxStart - xMinStart))
        return if (d < minD) minD else d
    }

    /**
     * Convert x-coordinate to view x-value.
     */
    fun toScreenX(x: Double, y: Double, z: Double): Float {
        // Ignores y and z. After rotation, only the scene x moves a point sideways from center.x.
        return (center!!.x + xScale * x).toFloat()
    }

    /**
     * Map a touch position to a z value using the z-range saved at drag start.
     */
    fun getNormalizedY(coords: MotionEvent.PointerCoords?): Double {
        // Maps the vertical touch fraction onto the z-range saved at gesture start. For example, z
        // 0..10 with a fraction of 0.25 gives 2.5.
        val gz = normalizeY(coords!!.y).toDouble()
        return zMinStart + (zMaxStart - zMinStart) * gz
    }

    /**
     * Set drag mode.
     */
    fun setDragMode(mode: ChartEvent?) {
        // Saves the mode and marks the editor dirty. It does not trigger a redraw, and the new
        // mode takes effect at the next gesture start.
        dragMode = mode
        AppSettings2.settings.angleUnit = mode
        BaseEditor.getInstance()!!.isDirty = true
    }

    /**
     * Normalize raw y-pixel data into a square region based on a defined grid size.
     */
    fun normalizeY(y: Float): Float {
        // Uses the width-based size as normalizeX does, so the region is square. The 1− flips the
        // value so higher on screen is larger. With center.y 540 and size 800, y=140 gives 1 and
        // y=940 gives 0.
        val size = (layoutWidth * .8f)
        val y0 = (center!!.y - size / 2).toFloat()
        return 1 - (y - y0) / (y0 + size - y0)
    }

    /**
     * Checks that the given value is zero or its magnitude lies between 10^-100 and 10^100.
     */
    fun isInRange(a: Double): Boolean {
        // Zero passes. NaN fails every comparison and infinity exceeds 1e100, so both return
        // false.
        val x = Math.abs(a)
        return x == 0.0 || x >= 1e-100 && x <= 1e100
    }

    /**
     * Convert y-coordinate to view y-value.
     */
    fun toScreenY(x: Double, y: Double, z: Double): Float {
        // Ignores x. z lifts the point by zScale, and depth y lifts it by only a quarter of
        // yScale, which gives the oblique view. Screen y grows downward, hence the subtractions.
        // For example, zScale 40 and z 2 put the point 80px above center.y.
        return (center!!.y - zScale * z - yScale * y / 4).toFloat()
    }

    /**
     * Angle of the point about the origin, measured from the x-axis.
     */
    fun angleOf(x0: Double, y0: Double): Double {
        // On the vertical line, positive y gives π/2. Any other y, including the origin, gives
        // 3π/2.
        if (x0 == 0.0) {
            return if (y0 > 0) Math.PI / 2 else 3 * Math.PI / 2
        }
        // For x0<0 the atan value is moved into the correct half-plane. (-1,1) gives atan −π/4,
        // then 3π/4. (-1,-1) gives π/4, then −3π/4. Results are not normalized to [0, 2π), which
        // does not matter because toScene uses them only through cos and sin.
        val m = atan(y0.toDouble() / x0)
        if (x0 < 0) {
            if (m < 0)
                return m + Math.PI
            if (m > 0)
                return m - Math.PI
            return Math.PI
        }
        return m
    }

    /**
     * Drop all cached screen projections.
     */
    private fun clearCache() {
        // Called at the start of onLayoutChanged, before the scales change.
        projectionCache.clear()
    }

    /**
     * Respond to move drag events.
     */
    override fun onGestureUpdate(first: MotionEvent.PointerCoords, second: MotionEvent.PointerCoords?) {
        // A drag across the full view width adds a quarter turn to the angle from gesture start.
        // With width 1000, 500px adds π/4. The result is wrapped once into [0, 2π).
        if (dragMode == ChartEvent.ROTATE) {
            val dx = first.x - firstCoords!!.x
            var θ = prevRotation + dx / width * (Math.PI / 2).toFloat()
            if (θ >= 2 * Math.PI) {
                θ -= (2 * Math.PI).toFloat()
            } else if (θ < 0) {
                θ += (2 * Math.PI).toFloat()
            }
            rotateTo(θ)
            return
        }
        // Compute snap coordinate
        val snap = computeCenter(first, second, viewAngle, dragMode == ChartEvent.PAN_XY)
        // When clipped, the x and y spreads are averaged, so both axes zoom by the same factor.
        val clip = AppSettings2.settings.isClipped
        // One finger means a pure pan with no zoom.
        if (second == null) {
            applyDrag(dragOrigin, snap, dragMode)
            return
        }
        if (dragMode == ChartEvent.PAN_XY) {
            var dX = getDragAmount(first, second, viewAngle, dragMode)
            var dY = getDragDelta(first, second, viewAngle, dragMode)
            if (clip) {
                dY = (dX + dY) / 2
                dX = dY
            }
            // The new span is ox·dragXSpan/dX, and x0 is half the change, applied to both ends.
            // For example, ox=10, dragXSpan=4 and dX=8 (fingers twice as far apart) give a span of
            // 5 and x0=−2.5. The ends move in by 2.5 each, then shift by the pan offset.
            val ox = xMaxStart - xMinStart
            var x0 = ox / dX * dragXSpan - ox
            x0 /= 2
            val newXMin = xMinStart - x0 + dragOrigin!!.x - snap.x
            val newXMax = xMaxStart + x0 + dragOrigin!!.x - snap.x
            val oy = yMaxStart - yMinStart
            val y0 = (oy / dY * dragYSpan - oy) / 2
            val newYMin = yMinStart - y0 + dragOrigin!!.y - snap.y
            val newYMax = yMaxStart + y0 + dragOrigin!!.y - snap.y
            // PAN_XY leaves the current z-range unchanged.
            setRanges(newXMin, newXMax, newYMin, newYMax, zMin, zMax)
            return
        }
        // Every other mode also zooms z, using the vertical spread from getDragGap.
        var dX = getDragAmount(first, second, viewAngle, dragMode)
        var dY = getDragDelta(first, second, viewAngle, dragMode)
        val dZ = getDragGap(first, second, dragMode)
        if (clip) {
            dY = (dX + dY) / 2
            dX = dY
        }
        val ox = xMaxStart - xMinStart
        var x0 = (ox / dX * dragXSpan - ox)
        x0 /= 2
        val newXMin = xMinStart - x0 + dragOrigin!!.x - snap.x
        val newXMax = xMaxStart + x0 + dragOrigin!!.x - snap.x
        val oy = yMaxStart - yMinStart
        val y0 = (oy / dY * dragYSpan - oy) / 2
        val newYMin = yMinStart - y0 + dragOrigin!!.y - snap.y
        val newYMax = yMaxStart + y0 + dragOrigin!!.y - snap.y
        val oz = zMaxStart - zMinStart
        val z0 = (oz / dZ * dragZSpan - oz) / 2
        val newZMin = zMinStart - z0 + dragOrigin!!.z - snap.z
        val newZMax = zMaxStart + z0 + dragOrigin!!.z - snap.z
        setRanges(newXMin, newXMax, newYMin, newYMax, newZMin, newZMax)
    }

    /**
     * Shift the ranges saved at drag start by the offset between the stored drag origin and [snap].
     * @param snap Coordinates to snap to.
     * @param mode The drag reference mode based on whether [ChartEvent.PAN_XY]
     * or [ChartEvent.PAN_XYZ] is used.
     */
    fun applyDrag(dragOrigin: PointD?, snap: PointD, mode: ChartEvent?) {
        // Starts from the current ranges, so any axis the mode does not pan keeps its value. The
        // offsets use the field dragOrigin set at gesture start.
        var nxMin = xMin
        var nxMax = xMax
        var nyMin = yMin
        var nyMax = yMax
        var nzMin = zMin
        var nzMax = zMax
        if (mode == ChartEvent.PAN_XY || mode == ChartEvent.PAN_XYZ) {
            // Shifts the start range by origin−snap so the content follows the finger. For
            // example, 0..10 with origin 3 and snap 5 gives −2..8.
            nxMin = xMinStart + this.dragOrigin!!.x - snap.x
            nxMax = xMaxStart + this.dragOrigin!!.x - snap.x
            nyMin = yMinStart + this.dragOrigin!!.y - snap.y
            nyMax = yMaxStart + this.dragOrigin!!.y - snap.y
        }
        // Only PAN_XYZ shifts z as well.
        if (mode == ChartEvent.PAN_XYZ) {
            nzMin = zMinStart + this.dragOrigin!!.z - snap.z
            nzMax = zMaxStart + this.dragOrigin!!.z - snap.z
        }
        setRanges(nxMin, nxMax, nyMin, nyMax, nzMin, nzMax)
    }

    /**
     * Perform action on a touch down event.
     */
    override fun onGestureStart(first: MotionEvent.PointerCoords, second: MotionEvent.PointerCoords?) {
        // Saves the touches and snapshots the ranges before any projection. Every projection for
        // the rest of the gesture uses these.
        firstCoords = first
        secondCoords = second
        xMinStart = xMin
        xMaxStart = xMax
        yMinStart = yMin
        yMaxStart = yMax
        zMinStart = zMin
        zMaxStart = zMax
        // Keeps the parent from intercepting the rest of the drag.
        val viewParent: ViewParent? = parent
        // Keep the parent from intercepting the drag
        viewParent!!.requestDisallowInterceptTouchEvent(true)
        // Pinch spreads are measured only for pan modes with two fingers. One finger leaves them
        // at zero, and onGestureUpdate then pans only.
        if (dragMode == ChartEvent.PAN_XY || dragMode == ChartEvent.PAN_XYZ) {
            if (second != null) {
                val settings = AppSettings2.settings
                if (dragMode == ChartEvent.PAN_XY) {
                    dragXSpan = getDragAmount(firstCoords, secondCoords, viewAngle, dragMode)
                    dragYSpan = getDragDelta(firstCoords, secondCoords, viewAngle, dragMode)
                    if (settings.isClipped) {
                        dragYSpan = (dragXSpan + dragYSpan) / 2
                        dragXSpan = dragYSpan
                    }
                } else {
                    dragXSpan = getDragAmount(firstCoords, secondCoords, viewAngle, dragMode)
                    dragYSpan = getDragDelta(firstCoords, secondCoords, viewAngle, dragMode)
                    dragZSpan = getDragGap(firstCoords, secondCoords, dragMode)
                    if (settings.isClipped) {
                        dragYSpan = (dragXSpan + dragYSpan) / 2
                        dragXSpan = dragYSpan
                    }
                }
            } else {
                dragXSpan = 0.0
                dragYSpan = 0.0
                dragZSpan = 0.0
            }
            // Uses the touches and ranges just saved, so at the first update with unmoved fingers
            // snap equals dragOrigin and nothing shifts.
            dragOrigin = computeCenter(firstCoords, secondCoords, viewAngle, dragMode == ChartEvent.PAN_XY)
        }
        // Recorded in every mode. Only ROTATE reads it.
        prevRotation = viewAngle
    }

    /**
     * Distance between two touches along the z-axis in [ChartEvent.PAN_XYZ] mode.
     */
    fun getDragGap(
        first: MotionEvent.PointerCoords?, second: MotionEvent.PointerCoords?,
        mode: ChartEvent?
    ): Double {
        // The vertical distance in z units, with the same 5% floor as the other axes. Other modes
        // go to Preconditions.fail and return 0.0.
        if (mode == ChartEvent.PAN_XYZ) {
            val d = abs(getNormalizedY(first) - getNormalizedY(second))
            val minD = (.05f * (zMaxStart - zMinStart))
            return if (d < minD) minD else d
        }
        Preconditions.fail("$mode")
        return 0.0
    }

    /**
     * Data point under the touch, or midway between two touches.
     */
    fun computeCenter(
        first: MotionEvent.PointerCoords?, second: MotionEvent.PointerCoords?,
        rotation: Float, threeDMode: Boolean
    ): PointD {
        // The flag is forwarded as useZ to both projections. z always comes from the vertical
        // position. With two fingers the midpoint of the two data points is returned.
        val x1 = projectX(first, rotation.toDouble(), threeDMode)
        val y1 = projectY(first, rotation.toDouble(), threeDMode)
        val z1 = getNormalizedY(first)
        if (second != null) {
            val x2 = projectX(second, rotation.toDouble(), threeDMode)
            val y2 = projectY(second, rotation.toDouble(), threeDMode)
            val z2 = getNormalizedY(second)
            return PointD((x1 + x2) / 2, (y1 + y2) / 2, (z1 + z2) / 2)
        }
        return PointD(x1, y1, z1)
    }

    /**
     * Check whether the point lies inside the drawn plot box.
     */
    override fun isTouchInside(point: PointF): Boolean {
        // Half-open test against the box drawn last. Until the first frame the rectangle is empty,
        // so every point is outside.
        return point.x >= bounds.left && point.x < bounds.right &&
            point.y >= bounds.top && point.y < bounds.bottom
    }

    /**
     * Draw the numeric labels and their short ticks along one axis.
     */
    fun drawAxis(canvas: Canvas, axis: Int) {
        // 3% offsets that move label anchors outside the box.
        val dx = (xMax - xMin) * .03
        val dy = (yMax - yMin) * .03
        val dz = (zMax - zMin) * .03
        val xOffset = ScreenUtils.dpToPx(10f).toDouble()
        val major: BigDecimal
        val last: BigDecimal
        val inc: BigDecimal
        // 0 is x, 1 is y, and any other value is z.
        when (axis) {
            0 -> {
                // The first label sits on the first multiple of the major step strictly above the
                // minimum.
                major = ceilToMultiple(xMin, xMajor)
                last = BigDecimal.valueOf(xMax)
                inc = BigDecimal.valueOf(xMajor)
            }
            1 -> {
                major = ceilToMultiple(yMin, yMajor)
                last = BigDecimal.valueOf(yMax)
                inc = BigDecimal.valueOf(yMajor)
            }
            else -> {
                major = ceilToMultiple(zMin, zMajor)
                last = BigDecimal.valueOf(zMax)
                inc = BigDecimal.valueOf(zMajor)
            }
        }
        // 2% of the z-range. On the x and y axes it is the half-length of the vertical label
        // ticks, and on the z axis it sets their horizontal length.
        val epsilon = BigDecimal.valueOf((zMax - zMin) * .02)
        // z labels are never in π units. x and y follow isUnlocked, the same flag that makes
        // onLayoutChanged use updateScales.
        val piUnits = if (axis == 2) false else isUnlocked
        // The last label actually drawn and its width. A label is compared only against this one
        // before drawing.
        var labelPos: PointF? = null
        var cacheWidth = 0f
        var minorOffset = 0f
        val cu = MathTextRenderer()
        // Stepping in BigDecimal keeps label values exact multiples of the step, where repeated
        // double addition would drift.
        var v = major
        while (v <= last) {
            val start: PointF
            val end: PointF
            val d: PointF
            when (axis) {
                0 -> {
                    start = toScreen(v.toDouble(), yMin, zMin - epsilon.toDouble())
                    end = toScreen(v.toDouble(), yMin, zMin + epsilon.toDouble())
                    d = toScreen(v.toDouble(), yMin - dy, zMin - dz)
                }
                1 -> {
                    start = toScreen(xMin, v.toDouble(), zMin - epsilon.toDouble())
                    end = toScreen(xMin, v.toDouble(), zMin + epsilon.toDouble())
                    d = toScreen(xMin - dx, v.toDouble(), zMin - dz)
                }
                else -> {
                    val p = toScreen(xMin, yMin, v.toDouble())
                    // Measured once from the first label: the screen-y distance of epsilon in z.
                    // It is reused as the horizontal half-length of every z tick.
                    if (minorOffset == 0f) {
                        minorOffset = toScreen(xMin, yMin, v.toDouble() - epsilon.toDouble()).y - p.y
                    }
                    start = PointF(p.x - minorOffset, p.y)
                    end = PointF(p.x + minorOffset, p.y)
                    d = toScreen(xMin, yMin, v.toDouble())
                    d.x += xOffset.toFloat()
                    // Raises the anchor by half the ascent. The baseline offset added when drawing
                    // then centres the text on the tick.
                    d.y = d.y - -axisPaint.ascent() / 2
                }
            }
            canvas.drawLine(start.x, start.y, end.x, end.y, axisPaint)
            val info = cu.measureItem(
                controller, v, axisPaint, labelPaint, piUnits,
                BigDecimal.ONE
            )
            val w0 = info.fullWidth
            if (axis != 2) {
                // Centres x and y labels horizontally on their tick, with a further shift by
                // negativeWidth.
                d.x -= info.width / 2 + info.negativeWidth
            }
            // Overlapping labels are skipped, and the anchor stays on the last drawn one, so dense
            // steps show every other label or fewer.
            if (!labelsOverlap(d, w0, labelPos, cacheWidth)) {
                cu.drawMeasuredText(canvas, d.x, d.y - axisPaint.ascent(), axisPaint, labelPaint, info)
                labelPos = d
                cacheWidth = w0
            }
            v = v.add(inc)
        }
    }

    /**
     * Smallest multiple of [m] that is strictly greater than [v], used as the first label position.
     * @param v Value to start from.
     * @param m Step size between axis labels.
     */
    fun ceilToMultiple(v: Double, m: Double): BigDecimal {
        // Divides using mathContext's 8 significant digits, rounds up to an integer, then
        // multiplies back. For example, v=2.3 and m=0.5 give 4.6, then 5, then 2.5. v=2.0 gives
        // exactly 2.0, which is bumped to 2.5. m=0 makes BigDecimal.divide throw
        // ArithmeticException.
        val x = BigDecimal.valueOf(v)
        val step = BigDecimal.valueOf(m)
        var x0 = x.divide(step, mathContext)
            .setScale(0, RoundingMode.CEILING)
            .multiply(step)
        if (x0.compareTo(x) == 0)
            x0 = x0.add(step)
        return x0
    }

    /**
     * Determines if two view coordinates overlap based on text bounding box padding.
     */
    fun labelsOverlap(s0: PointF?, w0: Float, s1: PointF?, w1: Float): Boolean {
        // With no previous label there is nothing to overlap.
        if (s0 == null || s1 == null)
            return false
        // Check bounding box overlap
        val label_pad = ScreenUtils.dpToPx(5f)
        // Text height. Each box runs from y to y+h and from x to x+width, padded by 5dp on every
        // side.
        val h = (-axisPaint.ascent() + axisPaint.descent())
        // Boxes overlap only if they overlap on both axes. Two labels 30px apart at the same y
        // with 20px width and 5dp padding overlap when 20+2·pad exceeds 30.
        return (s0.x + w0 + label_pad > s1.x - label_pad
            && s0.x - label_pad < s1.x + w1 + label_pad
            && s0.y + h + label_pad > s1.y - label_pad
            && s0.y - label_pad < s1.y + h + label_pad)
    }

    /**
     * Center of the plot inside a view of the given size.
     */
    override fun createCenterPoint(width: Int, height: Int): PointD {
        // Horizontally centred and about 54% down, so a height of 1000 gives 540.5, leaving more
        // room above for the z axis.
        return PointD((width / 2.0f).toDouble(), (height / 1.85f).toDouble())
    }

    /**
     * Compute y-axis tick and label intervals.
     * @param yRange The y-span to use instead of the current one.
     */
    fun computeYTicks(yRange: Double? = null) {
        // p is the exponent from ValueChecks.decimalExponent and z is r·10^−p. With p=1: z=6 gives
        // minor 5 and major 10; z=3 gives minor and major both 5; z=1.2 gives minor 1 and major 2.
        val r = yRange ?: yMax - yMin
        var p = ValueChecks.decimalExponent(r)
        val z = r * Math.pow(10.0, -p.toDouble())
        var m0 = 1.0
        var m1 = 5.0
        val q: Int
        if (z >= 4) {
            q = p - 1
            m1 = 1.0
            m0 = 5.0
        } else if (z >= 1.5) {
            p--
            q = p
            m0 = 5.0
        } else {
            p--
            m1 = 2.0
            q = p
        }
        yMinor = m0 * Math.pow(10.0, q.toDouble())
        yMajor = m1 * Math.pow(10.0, p.toDouble())
        // yStep always mirrors yMajor.
        yStep = yMajor
    }

    /**
     * Compute x-axis tick and label intervals.
     * @param xRange The x-span to use instead of the current one.
     */
    fun computeXTicks(xRange: Double? = null) {
        // Same rules as computeYTicks. updateScales passes the span measured in units of π, then
        // multiplies the results by π.
        val r = xRange ?: xMax - xMin
        var p = ValueChecks.decimalExponent(r)
        val z = r * Math.pow(10.0, -p.toDouble())
        var m0 = 1.0
        var m1 = 5.0
        val q: Int
        if (z >= 4) {
            q = p - 1
            m1 = 1.0
            m0 = 5.0
        } else if (z >= 1.5) {
            p--
            q = p
            m0 = 5.0
        } else {
            p--
            m1 = 2.0
            q = p
        }
        xMinor = m0 * Math.pow(10.0, q.toDouble())
        xMajor = m1 * Math.pow(10.0, p.toDouble())
        xStep = xMajor
    }

    /**
     * Compute z-axis tick and label intervals.
     */
    private fun computeZTicks() {
        // Same rules as computeYTicks, always on the decimal z-range.
        val r = zMax - zMin
        var p = ValueChecks.decimalExponent(r)
        val z = r * Math.pow(10.0, -p.toDouble())
        var m0 = 1.0
        var m1 = 5.0
        val q: Int
        if (z >= 4) {
            q = p - 1
            m1 = 1.0
            m0 = 5.0
        } else if (z >= 1.5) {
            p--
            q = p
            m0 = 5.0
        } else {
            p--
            m1 = 2.0
            q = p
        }
        zMinor = m0 * Math.pow(10.0, q.toDouble())
        zMajor = m1 * Math.pow(10.0, p.toDouble())
        zStep = zMajor
    }

    /**
     * Recompute the scale factors and the axis intervals.
     */
    override fun onLayoutChanged(layoutChanged: Boolean, sizeChanged: Boolean) {
        // Every projection depends on ranges, rotation and layout, so cached screen points are
        // dropped first.
        clearCache()
        // One side length shared by all three axes, so each full range spans the same number of
        // pixels.
        val size = minLabelSize
        xScale = size / (xMax - xMin)
        yScale = size / (yMax - yMin)
        zScale = size / (zMax - zMin)
        // In unlocked mode x and y ticks are set in multiples of π by updateScales, which also
        // computes the z ticks. Otherwise all three are decimal.
        if (isUnlocked) {
            updateScales()
            return
        }
        computeXTicks()
        computeYTicks()
        computeZTicks()
    }

    /**
     * Draws axis labels and corresponding tick marks.
     */
    fun drawAxisLabels(canvas: Canvas, axis: Int) {
        // axis spans
        val xSize = (xMax - xMin)
        // 2% of each span: the half-width of the arrowhead at each axis tip.
        val dx = .02f * xSize
        val ySize = (yMax - yMin)
        val dy = .02f * ySize
        val zSize = zMax - zMin
        val dz = .02f * zSize
        // cartesian center point
        val origin = toScreen(xMin, yMin, zMin)
        val pos = PointF()
        val screen = ScreenUtils
        val spacing = screen.dpToPx(10f)
        val labelSpacing = screen.dpToPx(10f)
        val tip: PointF
        val start: PointF
        val end: PointF
        val label: String?
        when (axis) {
            0 -> {
                // The axis runs 15% past its maximum to the arrow tip. The arrowhead points sit 2%
                // back and 2% to either side in z.
                val x = xMin + xSize * 1.15f
                tip = toScreen(x, yMin, zMin)
                val x0 = x - dx
                start = toScreen(x0, yMin, zMin - dz)
                end = toScreen(x0, yMin, zMin + dz)
                label = xLabel
                // The label is right-aligned left of the tip and sits a line below it.
                pos.x = tip.x - axisPaint.measureText(label) - spacing
                pos.y = tip.y - axisPaint.ascent() + labelSpacing
                // tick marks at step intervals
                val vw = zSize * .01
                var u = ceilToMultiple(xMin, xMinor).toDouble()
                while (u <= xMax) {
                    val p = toScreen(u, yMin, zMin - vw)
                    val q = toScreen(u, yMin, zMin + vw)
                    canvas.drawLine(p.x, p.y, q.x, q.y, axisPaint)
                    // Steps through wrapAdd, unlike the y and z loops, which use plain addition.
                    u = wrapAdd(u, xMinor)
                }
            }
            1 -> {
                val y = yMin + ySize * 1.15f
                tip = toScreen(xMin, y, zMin)
                val y0 = y - dy
                start = toScreen(xMin, y0, zMin - dz)
                end = toScreen(xMin, y0, zMin + dz)
                label = yLabel
                pos.x = tip.x - axisPaint.measureText(label) - spacing
                pos.y = tip.y - axisPaint.ascent() + labelSpacing
                // tick marks at step intervals
                val vw = zSize * .01
                var u = ceilToMultiple(yMin, yMinor).toDouble()
                while (u <= yMax) {
                    val a = toScreen(xMin, u, zMin - vw)
                    val b = toScreen(xMin, u, zMin + vw)
                    canvas.drawLine(a.x, a.y, b.x, b.y, axisPaint)
                    u += yMinor
                }
            }
            else -> {
                // The z arrowhead spreads along x, and its label sits to the right of the tip.
                val z = zMin + 1.15f * zSize
                tip = toScreen(xMin, yMin, z)
                val z0 = z - dz
                start = toScreen(xMin - dx, yMin, z0)
                end = toScreen(xMin + dx, yMin, z0)
                label = zLabel
                pos.x = tip.x + spacing
                pos.y = tip.y - axisPaint.ascent() + labelSpacing
                // tick marks at step intervals
                val vw = zSize * .01
                var u = ceilToMultiple(zMin, zMinor).toDouble()
                // Measured on the first tick as the screen-y height of vw. It is reused as the
                // horizontal half-length of every z tick.
                var dv = 0f
                while (u <= zMax) {
                    val p = toScreen(xMin, yMin, u)
                    if (dv == 0f) {
                        dv = toScreen(xMin, yMin, u - vw).y - p.y
                    }
                    canvas.drawLine(
                        p.x - dv, p.y, p.x + dv, p.y,
                        axisPaint
                    )
                    u += zMinor
                }
            }
        }
        // tick labels
        drawAxis(canvas, axis)
        // axis lines
        canvas.drawLine(origin.x, origin.y, tip.x, tip.y, axisPaint)
        // Two arrowhead strokes from the tip.
        canvas.drawLine(tip.x, tip.y, start.x, start.y, axisPaint)
        canvas.drawLine(tip.x, tip.y, end.x, end.y, axisPaint)
        // draw label
        canvas.drawText(label!!, pos.x, pos.y, axisPaint)
    }

    /**
     * Draw the faces, front edges and axes of the plot box.
     */
    fun drawFrame3D(canvas: Canvas) {
        // Rectangular planar patches
        val v000 = toScreen(xMin, yMin, zMin)
        // Corner names give x, y, z in that order, with 0 for min and 1 for max.
        val v010 = toScreen(xMin, yMax, zMin)
        val v100 = toScreen(xMax, yMin, zMin)
        val v110 = toScreen(xMax, yMax, zMin)
        val v001 = toScreen(xMin, yMin, zMax)
        val v011 = toScreen(xMin, yMax, zMax)
        val v101 = toScreen(xMax, yMin, zMax)
        val v111 = toScreen(xMax, yMax, zMax)
        // Reset before the faces are drawn, so each drawQuad call grows the rectangle from this
        // frame's corners only.
        bounds.left = Float.MAX_VALUE
        bounds.top = bounds.left
        bounds.right = Float.MIN_VALUE
        bounds.bottom = bounds.right
        // bottom face
        drawQuad(canvas, v000, v010, v110, v100)
        // top face
        drawQuad(canvas, v001, v011, v111, v101)
        // left face
        drawQuad(canvas, v000, v001, v011, v010)
        // right face
        drawQuad(canvas, v100, v101, v111, v110)
        // front face
        drawQuad(canvas, v000, v001, v101, v100)
        // back face
        drawQuad(canvas, v010, v011, v111, v110)
        // Outline of the bottom face
        canvas.drawLine(v000.x, v000.y, v100.x, v100.y, gridPaint)
        // Bottom face outline, always drawn.
        canvas.drawLine(v100.x, v100.y, v110.x, v110.y, gridPaint)
        canvas.drawLine(v110.x, v110.y, v010.x, v010.y, gridPaint)
        canvas.drawLine(v010.x, v010.y, v000.x, v000.y, gridPaint)
        // Draw axis
        val octant = getOctant(viewAngle)
        if (octant == 3 || octant == 4 || octant == 5 || octant == 6) {
            canvas.drawLine(v000.x, v000.y, v001.x, v001.y, gridPaint)
            drawAxisLabels(canvas, 2)
        }
        if (octant == 0 || octant == 5 || octant == 6 || octant == 7)
            canvas.drawLine(v010.x, v010.y, v011.x, v011.y, gridPaint)
        if (octant == 1 || octant == 2 || octant == 3 || octant == 4)
            canvas.drawLine(v100.x, v100.y, v101.x, v101.y, gridPaint)
        if (octant == 0 || octant == 1 || octant == 2 || octant == 7)
            canvas.drawLine(v110.x, v110.y, v111.x, v111.y, gridPaint)
        // Add axis tick marks & labels
        drawAxisLabels(canvas, 0)
        drawAxisLabels(canvas, 1)
    }

    /**
     * Draw the top outline and the vertical edges of the plot box that depend on the rotation.
     */
    fun drawFrameBack(canvas: Canvas) {
        // Rectangular planar patches
        val v000 = toScreen(xMin, yMin, zMin)
        // Same corner order as drawFrame3D, recomputed for this call.
        val v010 = toScreen(xMin, yMax, zMin)
        val v100 = toScreen(xMax, yMin, zMin)
        val v110 = toScreen(xMax, yMax, zMin)
        val v001 = toScreen(xMin, yMin, zMax)
        val v101 = toScreen(xMax, yMin, zMax)
        val v011 = toScreen(xMin, yMax, zMax)
        val v111 = toScreen(xMax, yMax, zMax)
        // top face outline
        canvas.drawLine(v001.x, v001.y, v101.x, v101.y, gridPaint)
        canvas.drawLine(v101.x, v101.y, v111.x, v111.y, gridPaint)
        canvas.drawLine(v111.x, v111.y, v011.x, v011.y, gridPaint)
        canvas.drawLine(v011.x, v011.y, v001.x, v001.y, gridPaint)
        // Draw axis lines
        val octant = getOctant(viewAngle)
        // The octant sets here are the complements of those in drawFrame3D.
        if (octant == 0 || octant == 1 || octant == 2 || octant == 7) {
            canvas.drawLine(v000.x, v000.y, v001.x, v001.y, gridPaint)
            drawAxisLabels(canvas, 2)
        }
        if (octant == 1 || octant == 2 || octant == 3 || octant == 4)
            canvas.drawLine(v010.x, v010.y, v011.x, v011.y, gridPaint)
        if (octant == 3 || octant == 4 || octant == 5 || octant == 6)
            canvas.drawLine(v110.x, v110.y, v111.x, v111.y, gridPaint)
        if (octant == 0 || octant == 5 || octant == 6 || octant == 7)
            canvas.drawLine(v100.x, v100.y, v101.x, v101.y, gridPaint)
    }

    /**
     * Compute x and y axis intervals as multiples of pi.
     */
    private fun updateScales() {
        // Spans measured in multiples of π.
        val dx = xMax - xMin
        val dy = yMax - yMin
        // spans in units of pi
        val cx = dx / Math.PI
        // Below 4π, ticks use powers of two. For a 2π span, cx=2, log2 is 1, z=2, giving minor π/8
        // and major π/2. For 3π, log2 rounds to 2, giving minor π/4 and major π.
        val small = cx < 4.0
        val cy = dy / Math.PI
        val smally = cy < 4.0
        // The z axis stays decimal in every case.
        computeZTicks()
        if (small) {
            val z = Math.pow(2.0, Math.rint(log(cx, 2.0)))
            xMinor = z / 16 * Math.PI
            xMajor = z / 4 * Math.PI
            xStep = xMajor
        } else {
            // At 4π or more, decimal ticks are computed for the π-span and then scaled by π.
            computeXTicks(cx)
            xMinor *= Math.PI
            xMajor *= Math.PI
            xStep = xMajor
        }
        if (smally) {
            val z = Math.pow(2.0, Math.rint(log(cy, 2.0)))
            yMinor = z / 16 * Math.PI
            yMajor = z / 4 * Math.PI
            yStep = yMajor
            return
        }
        computeYTicks(cy)
        yMinor *= Math.PI
        yMajor *= Math.PI
        yStep = yMajor
    }

    /**
     * Returns exactly 0.0 when the step lands on zero, so that tick sits exactly at the origin.
     */
    private fun wrapAdd(v: Double, uSize: Double): Double {
        return if (v == -uSize) 0.0 else v + uSize
    }

    /**
     * Fills a four-corner face with facePaint and widens bounds to include all four corners.
     * Corners are joined in the order given.
     */
    fun drawQuad(canvas: Canvas, v0: PointF, v1: PointF, v2: PointF, v3: PointF) {
        path.reset()
        path.moveTo(v0.x, v0.y)
        path.lineTo(v1.x, v1.y)
        path.lineTo(v2.x, v2.y)
        path.lineTo(v3.x, v3.y)
        // Returns to the first corner to close the outline before filling.
        path.lineTo(v0.x, v0.y)
        canvas.drawPath(path, facePaint)
        bounds.left = Math.min(Math.min(Math.min(Math.min(bounds.left, v0.x), v1.x), v2.x), v3.x)
        bounds.top = Math.min(Math.min(Math.min(Math.min(bounds.top, v0.y), v1.y), v2.y), v3.y)
        bounds.right = Math.max(Math.max(Math.max(Math.max(bounds.right, v0.x), v1.x), v2.x), v3.x)
        bounds.bottom = Math.max(Math.max(Math.max(Math.max(bounds.bottom, v0.y), v1.y), v2.y), v3.y)
    }

    fun square(a: Double): Double {
        return a * a
    }

    /**
     * Truncates θ/(π/4). θ in [0, 2π) gives 0..7, and 8, which θ equal to 2π produces, maps to 0.
     * θ=1.0 gives 1.27, so octant 1.
     */
    fun getOctant(θ: Float): Int {
        val octant = (θ / (Math.PI / 4)).toInt()
        return if (octant == 8) 0 else octant
    }

    /**
     * Shared by all instances. ceilToMultiple's division uses it with 8 significant digits and
     * half-up rounding.
     */
    companion object {

        /** Precision level for View drawing coordinates.  */
        @JvmField
        var mathContext = MathContext(8, RoundingMode.HALF_UP)
    }
}
