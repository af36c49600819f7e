/*
 * Abstract custom view that paints subclass content into an offscreen bitmap and turns touches
 * into one- or two-finger gesture callbacks. drawContent paints into the bitmap only when the
 * dirty flag is set, and onDraw then copies the bitmap to the screen; markDirty is how gesture
 * handling asks for a repaint. Creating, recycling and drawing the bitmap all synchronize on a
 * lock held in the companion object, so every instance shares that lock. Touches are ignored until
 * attachToDetailFragment enables them; after that onTouchEvent either calls onGestureStart and
 * onGestureUpdate (in simple mode, or with two pointers) or starts and stops FadingThread workers.
 * onMeasure sets the measured size, the inner layout size and, once, the center point, and then
 * calls onLayoutChanged.
 */
package android.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import cz.syredex.R
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import kotlin.math.max
import kotlin.math.min

abstract class GestureCanvasView(context: Context?) : View(context), TouchListener {

    companion object {
        val lock = Any()
        /**
         * Ten significant digits with half-up rounding, so 2.0000000005 becomes 2.000000001.
         */
        val mathContext = MathContext(10, RoundingMode.HALF_UP)

        /** The smallest value a graph's range may be set to (the range dialog checks against it). */
        @JvmStatic
        fun getFirstConstant(): BigDecimal = RangeConstants().firstConstant

        /** The largest value a graph's range may be set to. */
        @JvmStatic
        fun getSecondConstant(): BigDecimal = RangeConstants().secondConstant
    }

    // Content is rendered into an offscreen bitmap and redrawn only when marked dirty.
    private var dirty = false
    /**
     * Offscreen bitmap that drawContent paints into; it is null before the first size change and
     * after the view is detached.
     */
    private var buffer: Bitmap? = null
    private var bufferCanvas: Canvas? = null
    /**
     * Requested content size in pixels, set by setRawSize or setSizeRequest and read by onMeasure.
     */
    private var contentWidth = 0
    private var contentHeight = 0
    /**
     * A non-zero value makes stopWorker start a fading thread; attachToDetailFragment resets it to
     * 0.
     */
    internal var dragState = 0
    /**
     * Size last given in dp to setRawSize, or -1 after setSizeRequest.
     */
    private var rawWidth = 0
    private var rawHeight = 0
    /**
     * Inner drawing width computed by onMeasure: at most the measured width minus padding, and
     * never below 1.
     */
    var layoutWidth = 0
        private set
    var layoutHeight = 0
        private set
    /**
     * Thread that stopWorker interrupts; it is read under the shared lock.
     */
    internal var worker: Thread? = null
    private var overlayDrawable: Drawable? = null
    /**
     * Set when a gesture starts and cleared by ACTION_UP or onTouch; move events are handled only
     * while it is set.
     */
    private var gestureActive = false
    /**
     * onTouchEvent ignores every event until attachToDetailFragment sets this.
     */
    private var touchEnabled = false
    private var textPaint: Paint? = null

    /**
     * textPaint is assigned in initPaints during construction, so the assertion holds once the
     * view exists.
     */
    fun getTextPaint(): Paint = textPaint!!
    /**
     * Created by createCenterPoint on the first measure pass and then kept through later passes.
     */
    var center: PointD? = null
    private lateinit var backgroundPaint: Paint
    private lateinit var linePaint: Paint
    lateinit var controller: BigRealMath

    init {
        initPaints()
    }

    /**
     * Runs from init, so the paints and the controller exist before any measure, draw or touch
     * callback. Background, line and text colors come from the default theme's style, and the text
     * size follows the theme's medium text appearance.
     */
    private fun initPaints() {
        val scale = ScreenUtils
        val style = scale.getScaleStyle(Theme.DEFAULT)

        backgroundPaint = Paint().apply {
            this.style = Paint.Style.FILL
            color = style!!.getInteger("")!!
        }

        linePaint = Paint().apply {
            color = style!!.getInteger("")!!
        }

        textPaint = Paint().apply {
            color = style!!.getInteger("")!!
            textSize = scale.getAttrDimensionPixels(android.R.attr.textAppearanceMedium)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }

        // Makes the first onDraw that has a buffer run drawContent.
        dirty = true
        controller = BigRealMath()
        controller.init(Direction.DECIMAL, true, 15, 3, false)
    }

    /**
     * Takes the size in dp, keeps it in the raw fields and converts it to pixels for onMeasure;
     * nothing here requests a new measure, so call it before layout.
     */
    fun setRawSize(width: Int, height: Int) {
        rawWidth = width
        rawHeight = height
        val dims = ScreenUtils
        contentWidth = dims.dpToPx(width.toFloat()).toInt()
        contentHeight = dims.dpToPx(height.toFloat()).toInt()
    }

    fun setPaintColor(color: Int) {
        backgroundPaint.color = color
    }

    /**
     * Replaces the offscreen bitmap with a new one of the given size, holding the shared lock so
     * onDraw does not see the swap half done. The old bitmap is recycled first to free its pixel
     * memory, and dirty is set because the new bitmap starts empty.
     */
    fun createBuffer(width: Int, height: Int) {
        synchronized(lock) {
            // The Canvas is created once and reused; setBitmap points it at each new bitmap.
            if (bufferCanvas == null) bufferCanvas = Canvas()
            if (buffer != null) buffer!!.recycle()
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            dirty = true
            bufferCanvas!!.setBitmap(buffer)
        }
    }

    /**
     * Sets the content size directly in pixels, skipping the dp conversion, so the raw fields
     * become -1. Passing Int.MAX_VALUE or -3 here selects the fill or screen-based sizing in
     * onMeasure.
     */
    fun setSizeRequest(width: Int, height: Int) {
        contentWidth = width
        contentHeight = height
        rawWidth = -1
        rawHeight = -1
    }

    val isUnlocked: Boolean
        get() = AppSettings2.isUnlocked()

    /**
     * Both flags are read from AppSettings2 on every access, so a change takes effect from the
     * next touch event.
     */
    val isSimpleMode: Boolean
        get() = AppSettings2.isSimpleMode()

    /**
     * The next onDraw repaints the bitmap through drawContent instead of only copying the previous
     * frame.
     */
    fun markDirty() {
        dirty = true
        invalidate()
    }

    /**
     * Starts a FadingThread with true; stopWorker later starts one with false.
     */
    protected fun launchWorker() {
        FadingThread(this, true).start()
    }

    /**
     * Enables touch handling and adds a CenteredTextDrawable to the view overlay, sized to the
     * current width and height. It also registers this view, as a TouchListener, with the scroll
     * view of the DetailFragment in the current activity, which must exist.
     */
    fun attachToDetailFragment() {
        touchEnabled = true
        dragState = 0

        overlayDrawable = CenteredTextDrawable(this)
        // Before layout, width and height are 0, so the drawable would get empty bounds.
        overlayDrawable!!.setBounds(0, 0, width, height)
        overlay.add(overlayDrawable!!)

        val activity = ScreenUtils.getCurrentActivity()!!
        val fragment = activity.supportFragmentManager
            .findFragmentById(R.id.detail_fragment)

        // Any other fragment, or no fragment, leaves the listener unregistered.
        if (fragment is DetailFragment) {
            fragment.scrollView!!.setListener(this)
        }
    }

    // A requested size of Int.MAX_VALUE fills the spec size; -3 derives the size from the screen.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Padding is added to the content size to get the measured size, then subtracted again to
        // get layoutWidth and layoutHeight.
        val pl = paddingLeft
        val pt = paddingTop
        val pr = paddingRight
        val pb = paddingBottom

        var w: Int
        when (MeasureSpec.getMode(widthMeasureSpec)) {
            // The parent's size wins, and layoutWidth is the content width clipped to the space
            // inside the padding. Example: spec 500, padding 10+10 and contentWidth 600 give w 500
            // and layoutWidth 480.
            MeasureSpec.EXACTLY -> {
                w = MeasureSpec.getSize(widthMeasureSpec)
                layoutWidth = max(min(contentWidth, w - pl - pr), 1)
            }
            MeasureSpec.AT_MOST -> {
                w = if (contentWidth == Int.MAX_VALUE) {
                    MeasureSpec.getSize(widthMeasureSpec)
                } else if (contentWidth == -3) {
                    getScreenPercent(false)
                } else {
                    // Content plus padding, capped by the parent. Example: contentWidth 300,
                    // padding 20 in total and spec 250 give w 250 and layoutWidth 230.
                    min(contentWidth + pl + pr, MeasureSpec.getSize(widthMeasureSpec))
                }
                layoutWidth = max(w - pl - pr, 1)
            }
            else -> {
                w = if (contentWidth == Int.MAX_VALUE) {
                    MeasureSpec.getSize(widthMeasureSpec)
                } else if (contentWidth == -3) {
                    getScreenPercent(false)
                } else {
                    // The parent sets no limit, so content plus padding is used as is.
                    contentWidth + pl + pr
                }
                layoutWidth = max(w - pl - pr, 1)
            }
        }

        var h: Int
        // Height follows the same three rules as width, using the vertical padding and the screen
        // height for -3.
        when (MeasureSpec.getMode(heightMeasureSpec)) {
            MeasureSpec.EXACTLY -> {
                h = MeasureSpec.getSize(heightMeasureSpec)
                layoutHeight = max(min(contentHeight, h - pt - pb), 1)
            }
            MeasureSpec.AT_MOST -> {
                h = if (contentHeight == Int.MAX_VALUE) {
                    MeasureSpec.getSize(heightMeasureSpec)
                } else if (contentHeight == -3) {
                    getScreenPercent(true)
                } else {
                    min(contentHeight + pt + pb, MeasureSpec.getSize(heightMeasureSpec))
                }
                layoutHeight = max(h - pt - pb, 1)
            }
            else -> {
                h = if (contentHeight == Int.MAX_VALUE) {
                    MeasureSpec.getSize(heightMeasureSpec)
                } else if (contentHeight == -3) {
                    getScreenPercent(true)
                } else {
                    contentHeight + pt + pb
                }
                layoutHeight = max(h - pt - pb, 1)
            }
        }

        setMeasuredDimension(w, h)
        // The center is created only once, so later size changes keep the existing point.
        if (center == null) center = createCenterPoint(w, h)
        // Subclasses are notified on every measure pass, always with horizontal true and vertical
        // false.
        onLayoutChanged(true, false)
    }

    /**
     * Returns four fifths of the screen height when the flag is true, and of the screen width
     * otherwise. The division happens first: a width of 1081 gives 1081 / 5 = 216, and 216 * 4 =
     * 864. A current activity must exist.
     */
    fun getScreenPercent(landscape: Boolean): Int {
        val activity = ScreenUtils.getCurrentActivity()!!
        val display = activity.windowManager.getDefaultDisplay()
        val size = Point()
        display.getSize(size)

        val isLandscape = landscape && size.y > size.x
        val dim = if (landscape) size.y else size.x

        // Four fifths of the screen dimension.
        return (if (isLandscape) dim / 5 else dim / 5) * 4
    }

    abstract fun onLayoutChanged(horizontal: Boolean, vertical: Boolean)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Zero sizes are skipped because Bitmap.createBitmap rejects a width or height of 0.
        if (w != 0 && h != 0) createBuffer(w, h)
    }

    /**
     * Frees the bitmap's pixels while the view is detached; onDraw makes a new bitmap if the view
     * is drawn again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        synchronized(lock) {
            if (buffer != null) {
                buffer!!.recycle()
                buffer = null
            }
        }
    }

    /**
     * Interrupts any running worker under the lock, then starts a FadingThread with false if
     * dragState is non-zero.
     */
    private fun stopWorker() {
        synchronized(lock) {
            if (worker != null) {
                worker!!.interrupt()
            }
        }

        if (dragState != 0) {
            FadingThread(this, false).start()
        }
    }

    /**
     * By default every point is accepted; in simple mode a touch down starts a gesture only where
     * this returns true.
     */
    open fun isTouchInside(point: PointF): Boolean = true

    /**
     * Centers the layout area inside the padded region. Example: height 400, padding 10 at top and
     * bottom and layoutHeight 300 give (400 - 20 - 300) / 2 + 10 = 50.
     */
    val topOffset: Int
        get() = (height - paddingTop - paddingBottom - layoutHeight) / 2 + paddingTop

    val leftOffset: Int
        get() = (width - paddingLeft - paddingRight - layoutWidth) / 2 + paddingLeft

    /**
     * The default center is the middle of the measured size; 500 by 300 gives (250.0, 150.0).
     */
    open fun createCenterPoint(w: Int, h: Int): PointD {
        return PointD(w / 2.0, h / 2.0)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets other handlers take events while touch is disabled.
        if (!touchEnabled) return false

        val action = event.action
        val pointerCount = event.pointerCount
        // Masking removes the pointer index, so POINTER_DOWN and POINTER_UP match for any finger.
        val actionCode = action and MotionEvent.ACTION_MASK

        when {
            // In simple mode a touch inside the view starts a one-finger gesture; otherwise a
            // worker thread starts. Both cases return true, so the rest of the gesture is
            // delivered here.
            actionCode == MotionEvent.ACTION_DOWN -> {
                if (isSimpleMode) {
                    val coords = MotionEvent.PointerCoords()
                    event.getPointerCoords(0, coords)
                    if (isTouchInside(PointF(coords.x, coords.y))) {
                        onGestureStart(coords, null)
                        gestureActive = true
                        // Keeps parents such as a scroll view from taking over the gesture.
                        parent.requestDisallowInterceptTouchEvent(true)
                        markDirty()
                    }
                } else {
                    launchWorker()
                }
                return true
            }

            actionCode == MotionEvent.ACTION_POINTER_DOWN -> {
                // A second finger always starts a two-finger gesture; outside simple mode the
                // worker is stopped first.
                if (event.pointerCount >= 2) {
                    if (!isSimpleMode) {
                        stopWorker()
                    }
                    val c0 = MotionEvent.PointerCoords()
                    val c1 = MotionEvent.PointerCoords()
                    event.getPointerCoords(0, c0)
                    event.getPointerCoords(1, c1)
                    onGestureStart(c0, c1)
                    gestureActive = true
                    parent.requestDisallowInterceptTouchEvent(true)
                    markDirty()
                }
                return true
            }

            // Simple mode only: when one of two fingers lifts, the editor is enabled again and the
            // gesture restarts with the remaining finger.
            actionCode == MotionEvent.ACTION_POINTER_UP && isSimpleMode && pointerCount == 2 -> {
                val editor = BaseController.getEditor()!!
                editor.setEnabled(true)

                // Continue the gesture with the pointer that is still down.
                val primary = MotionEvent.PointerCoords()
                // With two pointers, 1 - actionIndex picks the other one: lifting index 0
                // continues with index 1, and lifting index 1 continues with index 0.
                event.getPointerCoords(1 - event.actionIndex, primary)
                onGestureStart(primary, null)
                gestureActive = true
                parent.requestDisallowInterceptTouchEvent(true)
                markDirty()
                return true
            }

            // Outside simple mode a move counts only while two or more pointers are down; with one
            // pointer the second coordinates stay null.
            action == MotionEvent.ACTION_MOVE && gestureActive && (isSimpleMode || pointerCount >= 2) -> {
                val primary = MotionEvent.PointerCoords()
                event.getPointerCoords(0, primary)

                var secondary: MotionEvent.PointerCoords? = null
                if (pointerCount >= 2) {
                    secondary = MotionEvent.PointerCoords()
                    event.getPointerCoords(1, secondary)
                }

                onGestureUpdate(primary, secondary)
                markDirty()
                invalidate()
                return true
            }

            // Ends the gesture and enables the editor again; outside simple mode the worker is
            // stopped as well.
            action == MotionEvent.ACTION_UP -> {
                if (!isSimpleMode) {
                    stopWorker()
                }
                gestureActive = false
                BaseController.getEditor()!!.setEnabled(true)
                return true
            }
        }

        // Other actions, such as moves with no active gesture, are left unconsumed.
        return false
    }

    /**
     * Hooks for subclasses: first always holds a pointer's coordinates, and second is null for
     * one-finger gestures.
     */
    open fun onGestureStart(first: MotionEvent.PointerCoords, second: MotionEvent.PointerCoords?) {}

    open fun onGestureUpdate(first: MotionEvent.PointerCoords, second: MotionEvent.PointerCoords?) {}

    abstract fun drawContent(canvas: Canvas)

    /**
     * Copies the cached bitmap to the screen and repaints it with drawContent only when dirty. The
     * whole body holds the shared lock, so the bitmap cannot be recycled or replaced during the
     * draw. Nothing is drawn until createBuffer has first created the canvas.
     */
    override fun onDraw(canvas: Canvas) {
        synchronized(lock) {
            // Rebuilds the bitmap after onDetachedFromWindow recycled it, as long as the view has
            // a size.
            if (buffer == null && bufferCanvas != null && width != 0 && height != 0) createBuffer(width, height)
            if (bufferCanvas != null) {
                if (dirty) {
                    drawContent(bufferCanvas!!)
                    dirty = false
                }
                canvas.drawBitmap(buffer!!, 0.0f, 0.0f, null)
            }
        }
    }

    /**
     * Fills the whole view with the background paint and draws a line along each edge, three times
     * the pixel size of 0.5 dp wide.
     */
    fun drawBorder(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()

        canvas.drawRect(0.0f, 0.0f, w, h, backgroundPaint)

        val border = ScreenUtils.dpToPx(0.5f) * 3
        linePaint.strokeWidth = border.toFloat()

        // Each line is moved in by half the stroke width, so the whole stroke lies inside the view
        // and none of it is clipped.
        val half = border / 2
        var y = 0 + half
        canvas.drawLine(0.0f, y.toFloat(), w, y.toFloat(), linePaint)

        var x = w.toInt() - half
        canvas.drawLine(x.toFloat(), 0.0f, x.toFloat(), h, linePaint)

        y = h.toInt() - half
        canvas.drawLine(0.0f, y.toFloat(), w, y.toFloat(), linePaint)

        x = 0 + half
        canvas.drawLine(x.toFloat(), 0.0f, x.toFloat(), h, linePaint)
    }

    /**
     * Outside simple mode an ACTION_UP received here stops the worker, and the event also clears
     * gestureActive, so later moves are ignored until a new gesture starts. The event must not be
     * null.
     */
    override fun onTouch(event: MotionEvent?) {
        if (isSimpleMode) return

        if (event!!.action == MotionEvent.ACTION_UP) {
            stopWorker()
        }
        gestureActive = false
    }
}
