/*
 * Abstract base for a tree of boxes, each with a position relative to its parent, a size and a
 * baseline, optionally tied to a GameNode group whose state drives background, cursor and hit
 * results. Drawing runs from drawChild, which translates the canvas onto the child, to drawNode,
 * which culls against the clip and then calls drawBackground, drawCursor and the subclass's
 * drawContent. Text metrics come from textPaint, which updatePaint builds from the owner's style
 * and scale; several methods need it to exist first. Hit testing and tap handling split the x axis
 * into bands at midpoints between neighbouring children and recurse with a point made local to the
 * chosen child.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface

import cz.syredex.utils.RecognizeImageResult

import java.io.Serializable

abstract class LayoutNode(var owner: RenderStyle) : Serializable {

    /**
     * Offset from the parent's origin; drawChild translates by it and convertPoint sums it up the
     * parent chain.
     */
    val position: PointF = PointF(0f, 0f)
    /**
     * x is width and y is height in local units; drawNode culls with it and hitTest uses x for its
     * right-hand bands.
     */
    val size: PointF = PointF(0f, 0f)
    /**
     * Default y used by drawText, and by drawLabel when the params' start is NaN.
     */
    var baseline: Float = 0f

    /**
     * When null, drawCursor, hitTest, handleTap, hasVisibleChildren and isSelected all return
     * early.
     */
    var group: GameNode? = null
    var parent: LayoutNode? = null
    var textPaint: Paint? = null
        private set
    var smallPaint: Paint? = null
        private set
    var enabled: Boolean = false
    val isEnabled: Boolean get() = enabled
    /**
     * Every assignment rebuilds textPaint, so the text size tracks getFontSize, which multiplies
     * this scale by the owner's.
     */
    var scale: Float = 1f
        set(value) {
            field = value
            updatePaint()
        }

    companion object

    /**
     * Mutates the existing PointF, so any reference already held to position sees the new values.
     */
    fun setPosition(x: Float, y: Float) {
        position.x = x
        position.y = y
    }

    // ---- Abstract rendering methods (implemented by subclasses) ----

    abstract fun drawContent(canvas: Canvas, color: String?)
    abstract fun layout()


    /**
     * Fills the given rect, or the whole local box from 0,0 to size, with a fresh Paint on each
     * call.
     */
    open fun drawBackground(canvas: android.graphics.Canvas, rect: android.graphics.RectF? = null) {
        val bgColor = resolveColor("")
        val paint = android.graphics.Paint().apply {
            style = android.graphics.Paint.Style.FILL
            color = bgColor
        }
        if (rect != null) {
            canvas.drawRect(rect, paint)
        } else {
            canvas.drawRect(0f, 0f, size.x, size.y, paint)
        }
    }

    /**
     * Needs a START result on the root; when one exists, END is assumed non-null. The background
     * is drawn either when the group is a zero-win for START and END compares at or above the
     * one-outcome, or when it is a one-win for END and START compares at or below the
     * zero-outcome.
     */
    open fun drawCursor(canvas: android.graphics.Canvas) {
        val grp = group ?: return
        val root = grp.getRoot()
        val startCursor = root.getResultFor(EdgeType.START)
        val endCursor = root.getResultFor(EdgeType.END)
        if (startCursor != null) {
            val posWin = grp.isZeroWinFor(startCursor)
            val negWin = grp.isOneWinFor(endCursor!!)
            var dimmed = false
            if (posWin) {
                val posEdge = grp.getOneOutcome()!!
                if (ExpressionHelper.compareAnswers(endCursor, posEdge) >= 0) dimmed = true
            }
            if (!dimmed) {
                if (!negWin) return
                val negEdge = grp.getZeroOutcome()!!
                if (ExpressionHelper.compareAnswers(startCursor, negEdge) > 0) return
            }
            drawBackground(canvas)
        }
    }

    /**
     * save/restore keeps the translation from reaching siblings, so the child draws in its own
     * coordinates.
     */
    fun drawChild(canvas: android.graphics.Canvas, node: LayoutNode, hover: String?) {
        canvas.save()
        canvas.translate(node.position.x, node.position.y)
        drawNode(canvas, node, hover)
        canvas.restore()
    }

    /**
     * Expects the canvas already translated onto node, so the clip is in its local space. The
     * node, spanning 0..size, is skipped when the clip lies wholly outside it; e.g. width 100 with
     * clip left 120 returns here.
     */
    fun drawNode(canvas: android.graphics.Canvas, node: LayoutNode, hover: String?) {
        val bounds = canvas.clipBounds
        if (bounds.right <= 0) return

        // Cull nodes entirely outside the visible region
        if (!(node.size.x > bounds.left) || bounds.bottom <= 0) return
        if (!(node.size.y > bounds.top)) return

        // Background, then cursor, then content, so content paints on top.
        if (node.isGroupVisible()) node.drawBackground(canvas)
        if (node.hasVisibleChildren(false)) node.drawCursor(canvas)
        node.drawContent(canvas, hover)
    }

    /**
     * x is params end (NaN becomes 0) plus dx. The top is params start (NaN becomes baseline)
     * minus the anchor's first-line ascent; e.g. start 20 and ascent 12 give 8.
     */
    fun drawLabel(canvas: android.graphics.Canvas, params: LayoutParams, hover: String? = null, dx: Float = 0f) {
        // Must run first: it guarantees the anchor that the later !! calls dereference.
        updateLabel(params)
        val ex = (if (params.getEnd().isNaN()) 0f else params.getEnd()) + dx
        val ay = if (params.getStart().isNaN()) baseline else params.getStart()
        val ascent = params.getAnchor()!!.getFirstLineAscent()
        val startY = ay - ascent

        // Cull body if completely outside the visible screen region
        val bounds = canvas.clipBounds
        if (!(ex < bounds.right)) return
        if (!(params.getAnchor()!!.getContentWidth() + ex > bounds.left)) return
        if (!(startY < bounds.bottom)) return
        if (!(params.getAnchor()!!.getTotalHeight() + startY > bounds.top)) return
        // Colour is set just before render, so one cached anchor can draw in a different colour on
        // each call.
        params.getAnchor()!!.setColorByName(hover)
        params.getAnchor()!!.render(canvas, ex, startY)
    }

    // ---- Layout model helpers ----

    fun hasVisibleChildren(resolved: Boolean): Boolean {
        val grp = group ?: return false
        return grp.resolvesTo(resolved)
    }

    private fun isGroupVisible(): Boolean {
        val grp = group ?: return false
        return grp.isDecided()
    }

    /**
     * Converts a point from node's space into this node's space by summing positions up both
     * parent chains. For example, node at (10,5) under a parent at (100,0), with this at (100,0):
     * point (1,1) becomes (111,6) minus (100,0), giving (11,6).
     */
    fun convertPoint(point: PointF, node: LayoutNode): PointF {
        // Walk up from a node to root, accumulating the total absolute offset
        val pos = PointF(point.x, point.y)
        var n: LayoutNode? = node
        while (n != null) {
            pos.offset(n.position.x, n.position.y)
            n = n.parent
        }
        // Subtract this node's absolute offset to get local coordinates
        val offset = PointF(0f, 0f)
        var current: LayoutNode? = this
        while (current != null) {
            offset.offset(current.position.x, current.position.y)
            current = current.parent
        }
        return PointF(pos.x - offset.x, pos.y - offset.y)
    }

    private fun isPlaceholderAt(i: Int): Boolean {
        return group?.getChild(i)?.isPlaceholder() ?: false
    }

    /**
     * Stops at the first node with a null parent; assumes parent links form no cycle.
     */
    fun getRoot(): LayoutNode {
        // Walk up to root
        var n: LayoutNode = this
        while (true) {
            val p = n.parent ?: break
            n = p
        }
        return n
    }

    /**
     * Requires updatePaint to have run, since textPaint is dereferenced with !!.
     */
    fun measureText2(s: String): Float {
        return textPaint!!.measureText(s)
    }

    /**
     * Returns s only when all three flags are false and s is non-null; every other path,
     * owner.selected included, returns the same literal.
     */
    fun formatLabel(s: String?, hidden: Boolean, collapsed: Boolean, noLabel: Boolean): String {
        if (hidden) return ""
        if (collapsed) return ""
        if (noLabel) return ""
        if (s != null) return s
        if (owner.selected) return ""
        return ""
    }

    /**
     * The anchor is rebuilt when it is missing or its cached size differs from the current font
     * size. For example, font size 20 when shrunk becomes 18, and a cached 20 then forces a
     * rebuild; text layout is lazy and runs while the width is still 0.
     */
    fun updateLabel(params: LayoutParams) {
        val collapsed = isShrunk(params)
        var fontSize = getFontSize()
        if (collapsed) fontSize *= 0.9f

        if (params.getAnchor() == null || params.getSize() != fontSize) {
            val ts = getTextStyle()!!
            // Truncates weight times size; e.g. 1.2 × 18 = 21.6 becomes 21.
            val fontWeight = (ts.weight * fontSize).toInt()
            params.setAnchor(RichTextLayout(owner.layoutMode, describeText(params, collapsed), ts.text, ts.text, ts.text, fontWeight, "", null, ts.group))
            params.setSize(fontSize)
        }
        if (params.getAnchor()!!.getContentWidth() == 0f) {
            params.getAnchor()!!.layoutText()
        }
    }

    /**
     * The ay argument is the x coordinate and baseline is y; the colour set here stays on
     * textPaint for later draws.
     */
    fun drawText(canvas: Canvas, ay: Float, text: String?, hover: String?) {
        val color = resolveColor(hover)
        textPaint!!.setColor(color)
        canvas.drawText(text!!, ay, baseline, textPaint!!)
    }

    /**
     * textPaint is created once and then reconfigured in place; its text size equals
     * getLineHeight.
     */
    open fun updatePaint() {
        val ts = getTextStyle()
        val color = resolveColor("")

        val typeface = Typeface.create(ts!!.text, ts.group)
        if (textPaint == null) {
            textPaint = Paint()
        }
        textPaint!!.apply {
            setTypeface(typeface)
            setTextSize(ts.weight * getFontSize())
            setAntiAlias(true)
            setColor(color)
        }
    }

    /**
     * Copies textPaint only on the first call; later calls just resize to 90%, so typeface or
     * colour changes made to textPaint afterwards are not carried over.
     */
    open fun updateSmallPaint() {
        if (smallPaint == null) smallPaint = Paint(textPaint)
        smallPaint!!.textSize = textPaint!!.textSize * 0.9f
    }

    /**
     * Target height is computeScaledHeight(node) times factor, and the font scale is that height
     * over the line height. For example, line height 20, null node and factor 0.5 give 10 and 0.5.
     * An existing label is recoloured; otherwise s must be non-null.
     */
    fun obtainLabel(label: RichTextLayout?, s: String?, node: LayoutNode?, initialFlags: String?, factor: Float = 1f): RichTextLayout {
        val targetHeight = computeScaledHeight(node) * factor
        val fontScale = targetHeight / getLineHeight()
        val entry = label ?: createLabel(s!!, initialFlags, factor)
        if (label != null) entry.setColorByName(initialFlags)
        entry.setBaseTextSize(targetHeight)
        entry.setFontScale(fontScale)
        return entry
    }

    /**
     * For RB kinds, the label resolves through ConstantTable when ConversionRate knows it
     * (description, else code), then through SymbolTable, then falls back to itself raw. Other
     * kinds start from the enum name, and Mb gains a suffix chosen by the compact setting before
     * LocaleText formats the result.
     */
    open fun describeText(params: LayoutParams, z: Boolean): String {
        if (params.getKind() == Operator.RB) {
            val base = if (ConversionRate.isKnown(params.getLabel())) {
                val code = ConstantTable.find(params.getLabel())!!
                code.description ?: code.code
            } else {
                val mgr = SymbolTable
                if (mgr.contains(params.getLabel())) {
                    mgr.lookup(params.getLabel()!!)
                } else {
                    params.getLabel()
                }
            }
            return "" + base
        }
        var label: String? = params.getKind()!!.name
        if (params.getKind() == Operator.Mb) {
            label += (if (AppSettings2.instance.isCompact()) LayoutBounds.xorDecode("") else RecognizeImageResult.decodeString(""))
        } else if (params.getKind() == Operator.RB) {
            label = params.getLabel()
        }
        return LocaleText.instance.format2("" + label)
    }

    /**
     * Weight × font size × zoom, truncated to Int.
     */
    fun createLabel(s: String, hover: String?, zoom: Float): RichTextLayout {
        val ts = getTextStyle()
        val fontSize = getFontSize()
        val fontWeight = (ts!!.weight * fontSize * zoom).toInt()
        return RichTextLayout(owner.layoutMode, s, ts.text, ts.text, ts.text, fontWeight, hover, null, ts.group)
    }

    fun getTextStyle(): Token? {
        val style = ScreenUtils.instance.getScaleStyle(owner.layoutMode)
        val displayMode = AppSettings2.instance.getDisplayMode()
        return style!!.getTextStyle(if (owner.visible) "" else "", displayMode)
    }

    /**
     * Returns a tinted copy only when the style has a colour for s; otherwise the same paint
     * object comes back, so mutating the result may alter the caller's paint.
     */
    fun tintPaint(paint: Paint, s: String?): Paint {
        if (s != null) {
            val style = ScreenUtils.instance.getScaleStyle(owner.layoutMode)
            val color = style!!.getInteger(s)
            if (color != null) {
                val paint2 = Paint(paint)
                paint2.setColor(color)
                return paint2
            }
        }
        return paint
    }

    /**
     * Built from this box's width, its baseline and the span below the baseline; e.g. height 30
     * with baseline 22 gives 8.
     */
    open fun createHighlight(): LayoutBounds {
        val bounds = LayoutBounds()
        bounds.setSize(0f)
        bounds.setPadTop(size.x)
        bounds.setPadBottom(baseline)
        bounds.setExtraWidth(size.y - baseline)
        bounds.setOffset(baseline)
        bounds.setFlags(-1)
        return bounds
    }

    /** [obtainLabel] under the name the paired boxes use. */
    fun setupLabel(label: RichTextLayout?, s: String?, node: LayoutNode?, flags: String?, factor: Float = 1f): RichTextLayout =
        obtainLabel(label, s, node, flags, factor)

    /**
     * Width of one space in this paint, scaled by AppConstants.getDimAlpha().
     */
    fun measureSpace(paint: Paint): Float {
        return AppConstants.getDimAlpha() * paint.measureText(" ")
    }

    fun measureSpaceScaled(paint: Paint, f: Float): Float {
        return paint.measureText(" ") * f
    }

    /**
     * Throws if either the style or the named colour is missing.
     */
    fun resolveColor(s: String?): Int {
        val style = ScreenUtils.instance.getScaleStyle(owner.layoutMode)
        return style!!.getInteger(s)!!
    }

    /**
     * For example, Y factor 2, node scale 1.5 and owner scale 0.5 give 1.5.
     */
    fun getFontSize(): Float {
        val node = this
        return ScreenUtils.instance.getScaleFactorY(node.owner.layoutMode) * node.scale * node.owner.scale
    }

    fun getAscent(): Float {
        return -textPaint!!.ascent()
    }

    fun getDescent(): Float {
        return textPaint!!.descent()
    }

    fun getIndentWidth(): Float {
        if (textPaint == null) updatePaint()
        return measureSpace(textPaint!!) * (AppConstants.getFontScale() + 1)
    }

    fun computeScaledHeight(node: LayoutNode?): Float {
        val baseSz: Float = getLineHeight()
        if (node != null) {
            return baseSz / (-textPaint!!.ascent() + textPaint!!.descent()) * node.size.y
        }
        return baseSz
    }

    fun getLineHeight(): Float {
        val ts = getTextStyle()
        return ts!!.weight * getFontSize()
    }

    open fun hitTest(point: PointF, unbounded: Boolean, includePlaceholders: Boolean): CursorPointer? {
        val grp = group ?: return null

        val margin = ScreenUtils.instance.dpToPx(AppConstants.getCornerRadius())
        // Only x is bounded, with a margin of the corner radius in pixels; y is never checked
        // here.
        if (!unbounded && (point.x < -margin || point.x > size.x + margin)) return null

        val groupDepth = grp.getChildCount()
        var min = Float.NEGATIVE_INFINITY

        // In a zero-terminal group, points left of half the first child's x go to the zero
        // outcome. With no children, the cut is half this width when the group is also
        // one-terminal, and everything otherwise.
        if (grp.isZeroTerminal()) {
            min = when {
                groupDepth > 0 -> (grp.getChild(0).getUserData() as LayoutNode?)?.position?.x?.div(2) ?: min
                grp.isOneTerminal() -> size.x / 2
                else -> Float.POSITIVE_INFINITY
            }
            if (point.x < min) return grp.getZeroOutcome()
        }

        for (i in 0 until groupDepth) {
            val child = grp.getChild(i)
            // A skipped placeholder leaves min unchanged, so the next band starts where the
            // previous one ended.
            if (!includePlaceholders && child.isPlaceholder()) continue

            val current = child.getUserData() as LayoutNode?
            val max: Float = if (i < groupDepth - 1 && (unbounded || !isPlaceholderAt(i + 1))) {
                val next = grp.getChild(i + 1).getUserData() as LayoutNode?
                if (current != null && next != null) {
                    (current.position.x + current.size.x + next.position.x) / 2
                } else {
                    min
                }
            } else if (current != null) {
                if (grp.isOneTerminal()) {
                    (current.position.x + current.size.x + this.size.x) / 2
                } else {
                    Float.POSITIVE_INFINITY
                }
            } else {
                min
            }

            if (point.x >= min && point.x < max) {
                val relLocalPos = PointF(point.x - current!!.position.x, point.y - current.position.y)
                return current.hitTest(relLocalPos, unbounded, includePlaceholders)
            }

            min = max
        }

        // Past the last band, up to the width plus margin (unbounded: no limit), a one-terminal
        // group yields its one outcome.
        if (grp.isOneTerminal()) {
            val margin2 = ScreenUtils.instance.dpToPx(AppConstants.getCornerRadius())
            val right = if (unbounded) Float.MAX_VALUE else size.x + margin2
            if (point.x in min..right) return grp.getOneOutcome()
        }

        return null
    }

    /**
     * Uses the same midpoint bands as hitTest but has no zero region, margin or placeholder
     * skipping; returns false when no band holds the point.
     */
    open fun handleTap(point: PointF, controller: ControllerApi): Boolean {
        val grp = group ?: return false

        val groupDepth = grp.getChildCount()
        var min = Float.NEGATIVE_INFINITY

        for (i in 0 until groupDepth) {
            val current = grp.getChild(i).getUserData() as LayoutNode?

            val max: Float = if (i < groupDepth - 1) {
                val next = grp.getChild(i + 1).getUserData() as LayoutNode?
                if (current != null && next != null) {
                    (current.position.x + current.size.x + next.position.x) / 2
                } else {
                    min
                }
            } else if (current != null) {
                if (grp.isOneTerminal()) {
                    (current.position.x + current.size.x + this.size.x) / 2
                } else {
                    Float.POSITIVE_INFINITY
                }
            } else {
                min
            }

            if (point.x in min..<max) {
                val relPt = PointF(point.x - current!!.position.x, point.y - current.position.y)
                return current.handleTap(relPt, controller)
            }

            min = max
        }

        return false
    }

    open fun onTouch(point: PointF, controller: ControllerApi): Boolean = false

    open fun onPress(point: PointF, controller: ControllerApi): Boolean = false

    /**
     * Offsets are in space widths; e.g. font scale 1 and space 10 put slot 0 at x −15 and slot 1
     * at width −5.
     */
    open fun getSlotPosition(i: Int): PointF? {
        if (textPaint == null) updatePaint()
        when (i) {
            0 -> return PointF((-AppConstants.getFontScale() - 0.5f) * measureSpace(textPaint!!), 0f)
            1 -> return PointF((size.x + (-AppConstants.getFontScale() + 0.5f) * measureSpace(textPaint!!)), 0f)
        }
        return null
    }

    open fun getType(): Int = 1

    open fun getItemHeight(i: Int): Float = size.y

    /**
     * A rect one space wide, centred on the slot picked by the group status; null when the base
     * class has no such slot.
     */
    open fun getBounds(): RectF? {
        val grp = group!!
        val status = grp.getStatus()
        val item = getSlotPosition(status) ?: return null
        val iw = measureSpace(textPaint!!)
        return RectF(
            item.x - iw / 2,
            item.y,
            item.x + iw / 2,
            getItemHeight(status) + item.y,
        )
    }

    open fun isShrunk(params: LayoutParams): Boolean = false

    /**
     * Ensures the anchor exists, then reports its content width.
     */
    fun measureHeight(params: LayoutParams): Float {
        updateLabel(params)
        return params.getAnchor()!!.getContentWidth()
    }

    /**
     * The result is propagated before the status is set from the cursor position.
     */
    fun applyAction(cursor: CursorPointer) {
        cursor.node.propagateResult()
        cursor.node.setStatus(cursor.position)
    }

    /**
     * Bounded hit test that includes placeholders; a miss does nothing.
     */
    fun handleClick(point: PointF) {
        val p = hitTest(point, false, true) ?: return
        applyAction(p)
    }

    /**
     * True only with a handler and a group, a dead-end group when z is set, and a node type other
     * than NONE that equals the handler.
     */
    fun isSelected(z: Boolean): Boolean {
        if (owner.handler == null) return false
        val grp = group ?: return false
        if (z && !grp.isDeadEnd()) return false

        if (grp.getNodeType() != ErrorCode2.NONE) {
            if (grp.getNodeType() == owner.handler) return true
        }

        return false
    }
}

// The box classes reach LayoutNode's properties in the getter form (getSize() for size,
// getBaseline() for baseline ...); these give them under those forms.

fun LayoutNode.getSize(): PointF = size

fun LayoutNode.getPosition(): PointF = position

fun LayoutNode.getBaseline(): Float = baseline

fun LayoutNode.setBaseline(value: Float) {
    baseline = value
}

fun LayoutNode.getGroup(): GameNode? = group

fun LayoutNode.setGroup(node: GameNode?) {
    group = node
}

fun LayoutNode.getParent(): LayoutNode? = parent

/** The topmost node of this node's tree ([LayoutNode.getRoot]). */
val LayoutNode.root: LayoutNode get() = getRoot()

fun LayoutNode.setParent(node: LayoutNode?) {
    parent = node
}

fun LayoutNode.getOwner(): RenderStyle = owner

fun LayoutNode.setOwner(style: RenderStyle) {
    owner = style
}

fun LayoutNode.isEnabled(): Boolean = enabled

fun LayoutNode.setEnabled(value: Boolean) {
    enabled = value
}

fun LayoutNode.getScale(): Float = scale

fun LayoutNode.setScale(value: Float) {
    scale = value
}

fun LayoutNode.getTextPaint(): Paint? = textPaint

fun LayoutNode.getSmallPaint(): Paint? = smallPaint

/**
 * Like getAscent, these need textPaint to have been built.
 */
val LayoutNode.ascent: Float get() = getAscent()

val LayoutNode.descent: Float get() = getDescent()

val LayoutNode.fontSize: Float get() = getFontSize()

val LayoutNode.textStyle: Token? get() = getTextStyle()

/**
 * Same object as getOwner, under another name.
 */
fun LayoutNode.getRenderContext(): RenderStyle = owner
