/*
 * Draws one circle per page of an attached ViewPager's adapter along a row or column, plus a
 * filled circle that marks the current page. setViewPager must be called before anything is drawn
 * or measured by page count; it registers this view as the pager's page-change listener. The
 * scroll callbacks write currentPage, positionOffset and savedPage and then invalidate, and onDraw
 * turns those fields into the fill position. Touches either fake-drag the pager once they pass the
 * touch slop, or, as plain taps in the outer thirds, step one page back or forward. Only
 * currentPage survives instance-state saving.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.viewpager.widget.ViewPager
import cz.syredex.R

/**
 * defStyleAttr defaults to the indicator's own style attribute, so a theme can style every
 * instance. The class is itself the pager's OnPageChangeListener.
 */
class CirclePageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.vpiCirclePageIndicatorStyle
) : View(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {
    private val pageColorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Circle radius in pixels. It also sets the spacing between circles (3 * radius) and the
     * measured size.
     */
    private var radius: Float = 0f

    private var viewPager: ViewPager? = null
    private var listener: ViewPager.OnPageChangeListener? = null
    /**
     * Updated on every onPageScrolled, so mid-swipe it holds the page the swipe starts from, not
     * the one it will land on.
     */
    var currentPage: Int = 0
        private set
    /**
     * When true, the fill ignores scroll offset and moves only to savedPage.
     */
    var snap: Boolean = false
        private set
    private var orientation: Int = 0

    private var centered: Boolean = false

    /**
     * Fraction from 0 to 1 from onPageScrolled, added to currentPage when snap is false.
     */
    private var positionOffset = 0f
    private var activePointerId = INVALID_POINTER
    private var scrollState = ViewPager.SCROLL_STATE_IDLE
    /**
     * Stays 0 in edit mode because init skips the configuration lookup there.
     */
    private var touchSlop: Int = 0
    private var lastTouchX = -1f
    private var dragging = false

    /**
     * Page last applied by onPageSelected or state restore. It is drawn only when snap is on.
     */
    private var savedPage = 0

    /**
     * In edit mode everything below is skipped, so the paints keep their defaults and radius stays
     * 0.
     */
    init {
        // Resources and styles are only loaded outside the layout editor
        if (!isInEditMode) {
            // Load defaults from resources
            val res = resources
            val defaultPageColor = res.getColor(R.color.default_circle_indicator_page_color)
            val defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color)
            val defaultOrientation = res.getInteger(R.integer.default_circle_indicator_orientation)
            val defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color)
            val defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width)
            val defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius)
            val defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered)
            val defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap)

            // Retrieve styles attributes
            val array = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyleAttr, 0)

            centered = array.getBoolean(R.styleable.CirclePageIndicator_centered, defaultCentered)
            orientation = array.getInt(R.styleable.CirclePageIndicator_android_orientation, defaultOrientation)
            pageColorPaint.style = Paint.Style.FILL
            pageColorPaint.color = array.getColor(R.styleable.CirclePageIndicator_pageColor, defaultPageColor)
            strokePaint.style = Paint.Style.STROKE
            strokePaint.color = array.getColor(R.styleable.CirclePageIndicator_strokeColor, defaultStrokeColor)
            strokePaint.strokeWidth = array.getDimension(R.styleable.CirclePageIndicator_strokeWidth, defaultStrokeWidth)
            fillPaint.style = Paint.Style.FILL
            fillPaint.color = array.getColor(R.styleable.CirclePageIndicator_fillColor, defaultFillColor)
            radius = array.getDimension(R.styleable.CirclePageIndicator_radius, defaultRadius)
            snap = array.getBoolean(R.styleable.CirclePageIndicator_snap, defaultSnap)

            val background = array.getDrawable(R.styleable.CirclePageIndicator_android_background)
            if (background != null) {
                setBackgroundDrawable(background)
            }

            array.recycle()

            val configuration = ViewConfiguration.get(context)
            touchSlop = configuration.scaledPagingTouchSlop
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)


        // Nothing is drawn until setViewPager has run. That method refuses a pager without an
        // adapter, which is what the !! on the next line relies on.
        val vp = viewPager ?: return
        val adapter = vp.adapter!!
        val count = adapter.count
        if (count == 0) {
            return
        }

        // If the adapter shrank below the current page, the pager moves to the last page and this
        // frame is skipped. setCurrentItem invalidates, so a correct frame follows.
        if (currentPage >= count) {
            setCurrentItem(count - 1)
            return
        }

        // "long" is the axis the circles are laid along; "short" is the cross axis.
        val longSize = if (orientation == HORIZONTAL) width else height
        val longPaddingBefore = if (orientation == HORIZONTAL) paddingLeft else paddingTop
        val longPaddingAfter = if (orientation == HORIZONTAL) paddingRight else paddingBottom
        val shortPaddingBefore = if (orientation == HORIZONTAL) paddingTop else paddingLeft

        // Step between circle centres: one diameter plus a gap of one radius. For example, radius
        // 4 gives a step of 12.
        val tenPercentSpace = 3 * radius
        var left: Float
        // Cross-axis centre, shared by every circle.
        var x = (shortPaddingBefore + radius).toFloat()

        if (centered) {
            // This shifts the run of count * step so it sits in the middle of the padded area. For
            // example, width 200, no padding, radius 4 and 5 pages give left = 4 + (100 - 30) =
            // 74, so the centres fall at 74, 86, … 122.
            left = (longPaddingBefore + radius) + ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f - count * tenPercentSpace / 2.0f)
        } else {
            left = (longPaddingBefore + radius).toFloat()
        }
        var pageFillRadius = radius
        // The page fill is shrunk by half the stroke width so it sits inside the stroke. With a
        // zero stroke, pageFillRadius equals radius and the stroke pass below is skipped.
        if (strokePaint.strokeWidth > 0) {
            pageFillRadius -= strokePaint.strokeWidth / 2.0f
        }

        // Draw stroked circles
        for (i in 0 until count) {
            val drawLong = left + i * tenPercentSpace
            var cx = x
            var cy = drawLong
            if (orientation == HORIZONTAL) {
                cx = drawLong
                cy = x
            }
            // Only paint fill if not completely transparent
            if (pageColorPaint.alpha > 0) {
                canvas.drawCircle(cx, cy, pageFillRadius, pageColorPaint)
            }

            if (pageFillRadius != radius) {
                canvas.drawCircle(cx, cy, radius, strokePaint)
            }
        }
        // Draw the filled circle according to the current scroll
        var cx = x
        var cy = x
        // For example, with snap off, page 1, offset 0.5 and step 12, fillPos is 18, halfway
        // between circles 1 and 2.
        var fillPos = (if (snap) savedPage else currentPage) * tenPercentSpace
        if (!snap) {
            // Calculate the scroll offset
            fillPos += positionOffset * tenPercentSpace
        }
        if (orientation == HORIZONTAL) {
            cx = left + fillPos
        } else {
            cy = left + fillPos
        }
        canvas.drawCircle(cx, cy, radius, fillPaint)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // The base View handling gets first claim, for example click listeners.
        if (super.onTouchEvent(ev)) {
            return true
        }
        // With no pager or no pages, touches are not consumed.
        if (viewPager == null || viewPager!!.adapter!!.count == 0) {
            return false
        }

        val vp = viewPager ?: return false

        // Masking strips the pointer-index bits so the ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // cases match.
        val action = ev.action and MotionEvent.ACTION_MASK

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = ev.getPointerId(0)
                lastTouchX = ev.x
            }
            MotionEvent.ACTION_MOVE -> {
                val activePointerIndex = ev.findPointerIndex(activePointerId)
                val x = ev.getX(activePointerIndex)
                val deltaX = x - lastTouchX

                // lastTouchX is not moved before dragging starts, so the delta accumulates from
                // the down point until it exceeds touchSlop.
                if (!dragging) {
                    if (Math.abs(deltaX) > touchSlop) {
                        dragging = true
                    }
                }

                if (dragging) {
                    lastTouchX = x
                    // beginFakeDrag returns false while the pager is already being dragged by a
                    // user; that move is then dropped.
                    if (vp.isFakeDragging || vp.beginFakeDrag()) {
                        vp.fakeDragBy(deltaX)
                    }
                }
            }
            // A release without a drag acts as a tap. For example, at width 300 the half is 150
            // and the sixth is 50, so x < 100 goes back a page, x > 200 goes forward, and the
            // middle does nothing. A cancel is consumed but changes no page.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                if (!dragging) {
                    val count = vp.adapter!!.count
                    val width = width
                    val halfWidth = width / 2f
                    val sixthWidth = width / 6f
                    if (currentPage > 0 && ev.x < halfWidth - sixthWidth) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            vp.currentItem = currentPage - 1
                        }
                        return true
                    } else if (currentPage < count - 1 && ev.x > halfWidth + sixthWidth) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            vp.currentItem = currentPage + 1
                        }
                        return true
                    }
                }
                // Ends the gesture so the next ACTION_DOWN starts fresh. endFakeDrag lets the
                // pager settle on a page.
                dragging = false
                activePointerId = INVALID_POINTER
                if (vp.isFakeDragging) vp.endFakeDrag()
            }

            // The newest finger becomes the one tracked, and the delta restarts from its position.
            MotionEvent.ACTION_POINTER_DOWN -> {
                val index = ev.actionIndex
                val x = ev.getX(index)
                lastTouchX = x
                activePointerId = ev.getPointerId(index)
            }

            MotionEvent.ACTION_POINTER_UP -> {
                val pointerIndex = ev.actionIndex
                val pointerId = ev.getPointerId(pointerIndex)
                if (pointerId == activePointerId) {
                    // When the tracked finger lifts, tracking moves to another finger: index 1 if
                    // index 0 lifted, otherwise index 0.
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    activePointerId = ev.getPointerId(newPointerIndex)
                }
                lastTouchX = ev.getX(ev.findPointerIndex(activePointerId))
            }
        }

        return true
    }

    /**
     * Only redraws; no layout pass is requested, so the measured size is left unchanged.
     */
    fun setRadius(radius: Float) {
        this.radius = radius
        invalidate()
    }

    fun setFillColor(fillColor: Int) {
        fillPaint.color = fillColor
        invalidate()
    }

    fun setStrokeWidth(strokeWidth: Float) {
        strokePaint.strokeWidth = strokeWidth
        invalidate()
    }

    /**
     * Both page fields are restored so snap and non-snap drawing start from the same page.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        val savedState = state as SavedState
        super.onRestoreInstanceState(savedState.superState)
        currentPage = savedState.value
        savedPage = savedState.value
        requestLayout()
    }

    /**
     * While a scroll is running with snap off, selection is left to onPageScrolled. With snap on,
     * the fill jumps as soon as the page is selected.
     */
    override fun onPageSelected(position: Int) {
        if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position
            savedPage = position
            invalidate()
        }

        listener?.onPageSelected(position)
    }

    /**
     * position is the page at the start or left edge of what is visible; positionOffset is how far
     * the scroll has moved toward the next page.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        currentPage = position
        this.positionOffset = positionOffset
        invalidate()

        listener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    /**
     * Stored only so that onPageSelected can tell whether a scroll is in progress.
     */
    override fun onPageScrollStateChanged(state: Int) {
        scrollState = state

        listener?.onPageScrollStateChanged(state)
    }

    /**
     * Only currentPage is written to SavedState.value.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val savedState = SavedState(superState)
        savedState.value = currentPage
        return savedState
    }

    /**
     * Length of the long axis: count diameters, plus count - 1 gaps of one radius, plus 1 to
     * absorb truncation. For example, radius 4, 5 pages and no padding give 40 + 16 + 1 = 57. With
     * no pager attached it returns the spec size.
     */
    fun measureWidth(measureSpec: Int): Int {
        var result: Int
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)

        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize
        } else {
            //Calculate the width according the views count
            if (viewPager == null) return specSize
            val count = viewPager!!.adapter!!.count
            result = (paddingLeft + paddingRight + count * 2 * radius + (count - 1) * radius + 1).toInt()
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize)
            }
        }
        return result
    }

    /**
     * Thickness of the cross axis: one diameter plus padding plus 1.
     */
    fun measureHeight(measureSpec: Int): Int {
        var result: Int
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)

        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize
        } else {
            //Measure the height
            result = (2 * radius + paddingTop + paddingBottom + 1).toInt()
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize)
            }
        }
        return result
    }

    /**
     * For vertical orientation the roles swap: the height spec gets the page-count length and the
     * width spec gets the circle thickness.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (orientation == HORIZONTAL) {
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec))
        } else {
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec))
        }
    }

    /**
     * Re-setting the same pager does nothing. A previous pager loses its listener. A pager without
     * an adapter throws IllegalStateException, and a null argument fails at the !!. This replaces
     * any page-change listener already set on the new pager.
     */
    fun setViewPager(view: ViewPager?) {
        if (viewPager == view) {
            return
        }
        if (viewPager != null) {
            viewPager!!.setOnPageChangeListener(null)
        }
        if (view!!.adapter == null) {
            throw IllegalStateException(Pair2.xorDecode("").toString())
        }
        viewPager = view
        viewPager!!.setOnPageChangeListener(this)
        invalidate()
    }

    /**
     * Needs setViewPager first. Setting the pager's item fires onPageSelected, and currentPage is
     * also set directly here.
     */
    fun setCurrentItem(item: Int) {
        if (viewPager == null) {
            throw IllegalStateException(NamedValue.decodeString("").toString())
        }
        viewPager!!.currentItem = item
        currentPage = item
        invalidate()
    }

    companion object {
        /**
         * Compared against the orientation attribute value.
         */
        private const val HORIZONTAL = 0
        private const val INVALID_POINTER = -1
    }
}
