package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.view.View

/** Class for view that displays the information (balloon) about a specific target. */
@Suppress("FunctionName", "unused")
class BubbleView(context: Context, @JvmField var target: Page) : BaseOverlay(context) {
    /** Running animation. */
    var animator: Animator? = null
    /** Current tick. */
    @JvmField
    var animationStep: Int = -1
    /** Animation duration in steps. */
    var animationDuration: Int = -1
    /** Previous target. */
    var previousTarget: Page? = null
    /** Paint used to fill the hole of the overlay. */
    var circlePaint: Paint? = null
    /** Paint used for the glow effect. */
    var gradientPaint: Paint? = null
    /** Previous center position. */
    var startPoint: PointF? = null
    /** Previous circle radius. */
    var startRadius: Float? = null
    /** Center position of the circle. */
    var center: PointF? = null
    /** Radius of the circle. */
    var radius: Float? = null
    /** Previous view items. */
    var previousItems: MutableList<RichTextLayout>? = null
    /** Current view items. */
    var items: MutableList<RichTextLayout>? = null

    init {
        circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        circlePaint!!.style = Paint.Style.FILL
        circlePaint!!.color = Color.WHITE
        circlePaint!!.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        gradientPaint!!.style = Paint.Style.FILL
    }

    fun setTarget(newTarget: Page) {
        synchronized(this) {
            reset()
            previousTarget = target
            startPoint = center
            startRadius = radius
            previousItems = items
            target = newTarget
            updateCenterAndRadius(newTarget)
            if (0.0f != radius!!) {
                createItems(newTarget)
                // Stop previous animation.
                if (isAnimating()) animator!!.interrupt()
                // Start new animation.
                if (startPoint != null) {
                    // Compute animation duration based on traverse distance.
                    val context = DensityScaler.instance
                    val speed = context.dpToPx(ANIMATION_FRACTION)
                    animationDuration = (context.getPointDistance(startPoint!!, center!!) / speed).toInt()
                    animationStep = 0
                    animator = Animator(0, animationDuration, 1, { setProgress(this, it) }, { reset(this) }, null)
                    animator!!.start()
                }
            }
        }
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        synchronized(this) {
            updateCenterAndRadius(target)
            if (radius!! != 0.0f) {
                createItems(target)
            }
        }
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(this) {
            if (isAnimating()) {
                // Move the circle from the previous target to the current one.
                val x = interpolate(startPoint!!.x, center!!.x)
                val y = interpolate(startPoint!!.y, center!!.y)
                val currentRadius = interpolate(startRadius!!, radius!!)
                if (currentRadius == 0.0f) return
                drawGlow(canvas, x, y, currentRadius)
                // Fade out the previous texts during the first 50 steps, fade in the
                // current texts during the last 50 steps.
                val step = animationStep
                if (step < 50) {
                    drawItems(canvas, previousItems!!, startPoint!!, ((50 - step).toFloat() / 50 * 255).toInt())
                } else {
                    val duration = animationDuration
                    if (step >= duration - 50) {
                        drawItems(canvas, items!!, center!!, ((step - duration + 50).toFloat() / 50 * 255).toInt())
                    }
                }
            } else {
                if (radius!! == 0.0f) return
                drawGlow(canvas, center!!.x, center!!.y, radius!!)
                drawItems(canvas, items!!, center!!, 255)
            }
        }
    }

    /**
     * Interpolate a value by the current animation step.
     * @param from Value at the start of the animation.
     * @param to Value at the end of the animation.
     * @return Value at the current step.
     */
    fun interpolate(from: Float, to: Float): Float {
        return from + (to - from) / animationDuration * animationStep
    }

    /**
     * Draw the text items next to a position.
     * @param canvas Canvas to draw on.
     * @param list Items to draw.
     * @param anchor Center position of the circle.
     * @param alpha Text alpha.
     */
    fun drawItems(canvas: Canvas, list: List<RichTextLayout>, anchor: PointF, alpha: Int) {
        val argb = Color.argb(alpha, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE))
        val spacing = getItemSpacing()
        val position = computeTextPosition(list, anchor)
        var y = position.y
        for (item in list) {
            item.setBaseColor(argb)
            item.render(canvas, position.x, y)
            y += item.getTotalHeight() + spacing
        }
    }

    /**
     * Compute the top left position of the texts.
     * @param list Items to place.
     * @param anchor Center position of the circle.
     * @return Top left position of the texts.
     */
    fun computeTextPosition(list: List<RichTextLayout>, anchor: PointF): PointF {
        val context = DensityScaler.instance
        val distance = context.dpToPx(30f)
        val bottomMargin = context.dpToPx(20f)
        val offset = radius!! + distance
        val margin = context.dpToPx(25f)
        val textHeight = computeTextHeight(list)
        if (context.isPortrait()) {
            // Below the circle if it fits, else above it.
            val y = if (anchor.y + offset + textHeight <= height - bottomMargin) anchor.y + offset
                    else anchor.y - offset - textHeight
            return PointF(margin, y)
        }
        // Beside the circle, on the other half of the screen.
        val screen = context.getScreenSize(true)
        var x: Float
        if (anchor.x > screen.x / 2) {
            x = anchor.x - offset - screen.x / 2
            if (x < margin) x = margin
        } else {
            x = anchor.x + offset
        }
        val maxBottom = height.toInt() - bottomMargin
        val top = if (anchor.y - radius!! + textHeight < maxBottom) anchor.y - radius!!
                  else maxBottom - textHeight
        val y = if (!(top < margin)) top else margin
        return PointF(x, y)
    }

    /**
     * Total height of the items including the spacing between them.
     * @param list Items.
     * @return Total height.
     */
    fun computeTextHeight(list: List<RichTextLayout>): Float {
        val spacing = getItemSpacing()
        var height = 0.0f
        var index = 0
        for (item in list) {
            height += item.getTotalHeight()
            if (index > 0) height += spacing
            index++
        }
        return height
    }

    // Compute the center and radius of the target.
    fun updateCenterAndRadius(anchor: Page) {
        val rect = computeTargetRect(anchor)
        if (null == rect) {
            center = PointF(0f, 0f)
            radius = 0f
            return
        }
        center = PointF((rect.left + rect.right).toFloat() / 2f,
                        (rect.top + rect.bottom).toFloat() / 2f)

        // Set the radius.
        if (anchor.anchorType == TargetType.DISPLAY) {
            radius = (rect.bottom - rect.top) / 2 * 2.0f
        } else
        if (anchor.anchorType == TargetType.ROWS) {
            radius = (rect.bottom - rect.top) / 2 * 2.5f
        } else
        if (anchor.anchorType == TargetType.PANEL) {
            radius = (rect.bottom - rect.top) / 2 * 2.5f
        } else radius = (rect.right - rect.left) / 2 * 1.4f
    }

    // Reset the status after animation.
    fun resetState() {
        synchronized(this) {
            animator = null
            animationStep = -1
            previousTarget = null
            animationDuration = -1
            startPoint = null
            startRadius = null
            previousItems = null
        }
    }

    /**
     * Check is the animation is running.
     * @return True, if the animation is running.
     */
    fun isAnimating(): Boolean {
        synchronized(this) { return animator != null }
    }

    /**
     * Set the progress step during the animation.
     * @param step Current step.
     */
    fun setAnimationStep(step: Int) {
        synchronized(this) {
            animationStep = step
            postInvalidate()
        }
    }

    /**
     * Compute the target rectangle (in root coordinates).
     * @param anchor Target.
     * @return Target rectangle (in absolute coordinates), or null if it can not be computed.
     */
    fun computeTargetRect(anchor: Page): Rect? {
        var width: Int
        if (anchor.anchorType == TargetType.DISPLAY) {
            val context = DensityScaler.instance
            val view = context.calculatorState!!.keypad.display!!
            width = Math.min(view.model!!.size.x.toInt(), view.width)
            width = Math.max(width, ((radius ?: 0f) * 0.39999998f * 2).toInt())
            val point = context.getPointInRoot(view, this, 0, 0)
            return Rect(point.x, point.y, point.x + width, point.y + view.height)
        }

        if (anchor.anchorType == TargetType.ROWS) {
            val context = DensityScaler.instance
            val view = context.calculatorState!!.keypad.rows!!
            val top = Math.max(getMinItemTop(), 0)
            val width1 = Math.min(top, view.width - ((radius ?: 0f) * 0.6f * 2).toInt())
            val point = context.getPointInRoot(view, this, 0, 0)
            return Rect(point.x + width1, point.y, point.x + view.width, point.y + view.height)
        }

        if (anchor.anchorType == TargetType.PANEL) {
            val context = DensityScaler.instance
            val view = context.calculatorState!!.keypad.panel!!
            val point = context.getPointInRoot(view, this, 0, 0)
            return Rect(point.x, point.y, point.x + view.width, point.y + view.height)
        }

        if (anchor.anchorType == TargetType.TITLE) {
            val context = DensityScaler.instance
            val button = context.calculatorState!!.keypad
            val rect = button.computeTitleRect()
            val point = context.getPointInRoot(button, this, rect.left.toInt(), rect.top.toInt())
            return Rect(point.x,
                        point.y,
                        point.x + rect.width().toInt(),
                        point.y + rect.height().toInt())
        }

        val context = DensityScaler.instance
        val buttons = context.calculatorState!!.buttons!!
        val button = buttons.findButton(anchor.command) ?: run {
            dialog!!.dismiss()
            return null
        }
        val point = context.getPointInRoot(button, this, 0, 0)
        return Rect(point.x, point.y, point.x + button.width, point.y + button.height)
    }

    /**
     * Compute the maximum content width.
     * @return Maximum content width.
     */
    fun computeMaxWidth(): Float {
        val context = DensityScaler.instance
        val margin = context.dpToPx(25f)
        val point = context.getScreenSize(false)
        val width = if (context.isPortrait()) point.x else point.x / 2
        return width - 2 * margin
    }

    /**
     * Spacing between the view elements.
     * @return Spacing between the view elements.
     */
    fun getItemSpacing(): Float {
        val context = DensityScaler.instance
        val margin = context.dpToPx(25f)
        return margin / 2
    }

    /**
     * The topmost position of all rows.
     * @return Topmost position of all rows.
     */
    fun getMinItemTop(): Int {
        // Find topmost position of all rows.
        val state = DensityScaler.instance.calculatorState!!
        var top: Int = Int.MAX_VALUE
        for (row in state.keypad.rows!!.rowValues!!) top = Math.min(top, row.cachedSize.toInt())
        return top
    }

    /**
     * Determine, if a rectangle overlaps the "hole" of the overlay. Needed to display the
     * dialog at correct position.
     * @param rect Rectangle, which may overlap with the "hole" of the overlay.
     * @return True, if the rectangle overlaps with a target area.
     */
    override fun overlaps(rect: RectF): Boolean {
        if (super.overlaps(rect)) return true

        // Determine a circular range around the target.
        val circleBounds = RectF(center!!.x - radius!!, center!!.y - radius!!, center!!.x + radius!!, center!!.y + radius!!)

        // Overlaps with the area covered by the mask.
        return RectF.intersects(circleBounds, rect)
    }

    /**
     * Move a rectangle beside the circle, if it overlaps with it.
     */
    override fun adjustRect(rect: RectF): RectF {
        // Nothing to do if the rectangle is below the circle.
        if (rect.top >= center!!.y + radius!!) return rect

        // Check for collision with target. If they overlap, move it beside the circle.
        if (!(rect.left < center!!.x + radius!!)) return rect
        if (!(rect.right > center!!.x - radius!!)) return rect
        // If the target is in the left half, place the rectangle to the right.
        val context = DensityScaler.instance
        val root = context.rootView!!
        var offset: Float
        if (center!!.x <= root.width / 2) { // Place it to the right.
            offset = context.dpToPx(25f) / 4
            offset = center!!.x + radius!! + offset
            return RectF(offset, rect.top, offset + rect.width(), rect.bottom)
        }

        // Place it to the left.
        offset = context.dpToPx(25f) / 4
        offset = center!!.x - radius!! - offset
        return RectF(offset - rect.width(), rect.top, offset, rect.bottom)
    }

    /**
     * Populate the view with items. Use according to the target.
     * @param anchor Target
     */
    fun createItems(anchor: Page) {
        this.items = ArrayList<RichTextLayout>()

        // Add texts.
        val alpha: String =
          if (anchor.anchorType == TargetType.COMMAND) anchor.command!!.name
          else anchor.anchorType!!.name
        val p: String = alpha + BaseEditor.instance.mode!!.getKeySuffix()
        var s = "quickTour.page.$p.text"
        if (!AppContext.instance.hasKey(s))
            s = "quickTour.page.$alpha.text"
        val size = DensityScaler.instance.getAttrDimensionPixels(
            android.R.attr.textAppearanceMedium)
        var index = 1
        var key = s
        while (true) {
            if (!AppContext.instance.hasKey(key)) break
            // One text view per item.
            val label = createLabel(key, size)
            label.setMaxWidth(computeMaxWidth().toInt())
            label.layoutText()
            index++
            items!!.add(label)
            key = s + index
        }
    }

    /**
     * Draw the hole of the overlay and its glow.
     * @param canvas Canvas to draw on.
     */
    fun drawGlow(canvas: Canvas, cx: Float, cy: Float, radius: Float) {
        canvas.drawCircle(cx, cy, radius, circlePaint!!)
        val symbols = MathSymbols.INSTANCE
        val gradient = RadialGradient(
            cx, cy, radius,
            intArrayOf(symbols.getHighlightColor(),
                       symbols.getHighlightColor(),
                       symbols.getOverlayColor()),
            floatArrayOf(0.0f, 0.6f, 1.0f),
            Shader.TileMode.CLAMP)
        gradientPaint!!.shader = gradient
        canvas.drawCircle(cx, cy, radius, gradientPaint!!)
    }

    companion object {
        /** Animation speed in dp per step. */
        @JvmField
        val ANIMATION_FRACTION: Float = 0.35f

        @JvmStatic
        fun reset(view: BubbleView) { view.resetState() }
        @JvmStatic
        fun setProgress(view: BubbleView, step: Int) { view.setAnimationStep(step) }
    }
}

// The parts of the calculator screen the quick tour points at, reached from the screen's keypad (the keypad may
// not be there yet, so they take it nullable): the expression line (DISPLAY), the result lines (ROWS: the stack's
// rows), the display as a whole (PANEL), the keypad's title strip (TITLE) and a key (COMMAND).

private val BaseCalcView?.screen: CalculatorView?
    get() = this?.parent as? CalculatorView ?: DensityScaler.instance.calculatorState

private val BaseCalcView?.display: MeasuredLayout?
    get() = screen?.displayView?.tapeView

private val BaseCalcView?.rows: DisplayView.ResultLines?
    get() = screen?.displayView?.controlPanel

private val BaseCalcView?.panel: DisplayView?
    get() = screen?.displayView

/** The laid-out expression of a line, whose size is the size of its content. */
private val MeasuredLayout.model: DocElement?
    get() = presenter

/** The lines of the result area. */
private val DisplayView.ResultLines.rowValues: List<View>?
    get() = rows

/** Where a line's content starts: lines are right-aligned, so the content begins its width short of the right edge. */
private val View.cachedSize: Float
    get() {
        val content = (this as? MeasuredLayout)?.presenter?.size?.x ?: width.toFloat()
        return Math.max(0f, width - content)
    }

/** The keypad's title strip: its top row of keys, as tall as a key (the keypad's first child). */
private fun BaseCalcView?.computeTitleRect(): RectF {
    val pad = this ?: return RectF()
    val first = if (pad.childCount > 0) pad.getChildAt(0) else null
    val height = first?.height ?: pad.height
    return RectF(0f, 0f, pad.width.toFloat(), height.toFloat())
}

/** The keys of the screen. */
private val CalculatorView.buttons: BaseCalcView?
    get() = keypad

/** The key that fires [operator], or null when the keypad has none. */
private fun BaseCalcView.findButton(operator: Operator?): View? = if (operator == null) null else getSlotView(operator)

/** The quick tour's texts of a page may differ by the editor's state; their keys carry its name. */
private val BaseEditor?.mode: State?
    get() = this?.getMode()

private fun State.getKeySuffix(): String = name
