/*
 * Lays out and draws a composite element: bar text in the middle, a superscript above it, a tail
 * with a small glyph and a subscript below it, and the base to the right, with optional marks
 * around the base. Each setter reparents its child. layout() must run before drawing or input
 * handling, because those read the positions, the column width and markSpacing that it stores.
 * Colors cascade from the incoming text color through each highlight check, and pointer input goes
 * to a child chosen by position.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

/**
 * Draws a centered bar with a superscript above it, a tail and a subscript below it,
 * and the base to its right, optionally framed by two marks.
 */
class SuperSubscriptBox(renderStyle: RenderStyle) : DocElement(renderStyle) {
    private var base: DocElement? = null
    private var superscript: DocElement? = null
    private var subscript: DocElement? = null
    private var tail: DocElement? = null
    /**
     * Width of the column that holds the bar, the scripts and the tail; input handling treats
     * points beyond it as the base side.
     */
    private var width = 0f
    private var leftMark: RichTextLayout? = null
    private var rightMark: RichTextLayout? = null

    /**
     * Detaches the previous child before attaching the new one, so a replaced node never keeps
     * this box as its parent; passing null just clears the slot.
     */
    fun setBase(node: DocElement?) {
        base?.setParent(null)
        base = node
        node?.setParent(this)
    }

    fun setSuperscript(node: DocElement?) {
        superscript?.setParent(null)
        superscript = node
        node?.setParent(this)
    }

    fun setSubscript(node: DocElement?) {
        subscript?.setParent(null)
        subscript = node
        node?.setParent(this)
    }

    /**
     * Selects which text spacerText returns for the bar.
     */
    private var compact = false
    private var height = 0f
    /**
     * Width of the left mark, reserved on both sides of the base; zero means no marks are laid out
     * or drawn.
     */
    private var markSpacing = 0f

    fun setTail(node: DocElement?) {
        tail?.setParent(null)
        tail = node
        node?.setParent(this)
    }

    fun getBase(): DocElement? = base
    fun getTail(): DocElement? = tail
    fun getSuperscript(): DocElement? = superscript
    fun getSubscript(): DocElement? = subscript

    fun setCompact(z: Boolean) {
        compact = z
    }

    private val spacerText: String
        get() = if (compact) "" else ""

    /** Rebuilds the two marks drawn on either side of the base. */
    private fun updateMarks(color: String = "") {
        leftMark = obtainLabel(leftMark, "", base, color)
        rightMark = obtainLabel(rightMark, "", base, color)
    }

    /**
     * Needs all four children set, and lays them out first because their sizes feed every position
     * below.
     */
    override fun layout() {
        updatePaint()
        // Marks are built only when the group, which must be an OpNode here, reports needsWrap().
        val calc = getGroup() as OpNode
        val useSpacing = calc.needsWrap()

        base!!.scale = scale
        base!!.layout()
        // Scripts and tail use three quarters of the box scale, matching the 0.75 text size of
        // createScriptPaint.
        subscript!!.scale = scale * 0.75f
        subscript!!.layout()
        superscript!!.scale = scale * 0.75f
        superscript!!.layout()
        tail!!.scale = scale * 0.75f
        tail!!.layout()

        width = 0f
        height = 0f
        val subWidth = subscript!!.getSize().x
        val superWidth = superscript!!.getSize().x
        val superHeight = superscript!!.getSize().y

        markSpacing = 0f
        if (useSpacing) {
            updateMarks()
            leftMark!!.layoutText()
            rightMark!!.layoutText()
            markSpacing = leftMark!!.getContentWidth()
        }

        // The subscript starts after the tail plus the width of the glyph that drawContent draws
        // after the tail.
        var subX = tail!!.getSize().x + createScriptPaint(null).measureText("")
        val lowerWidth = subWidth + subX
        width = maxOf(lowerWidth, superWidth)
        height = subscript!!.getSize().y + superHeight

        val spaceW = measureSpaceScaled(textPaint!!, 0.80f)
        val vertSize = createTextPaint(null)
        val vertW = vertSize.measureText(spacerText)
        // Bar height comes from the enlarged paint: ascent -40 and descent 10 give 50, so
        // spacerShift is -10.5 and tailGap is 4.
        val vertH = -vertSize.ascent() + vertSize.descent()
        val spacerShift = -0.21f * vertH
        val tailGap = 0.08f * vertH
        width = maxOf(width, vertW)
        height += vertH + tailGap + spacerShift
        val tailX: Float
        // Centers the tail and subscript row: width 40 and lowerWidth 30 give tailX 5, and subX
        // moves right by 5 too.
        if (lowerWidth < width) {
            tailX = (width - lowerWidth) / 2
            subX += tailX
        } else {
            tailX = 0f
        }
        val superX = if (superWidth < width) (width - superWidth) / 2 else 0f

        // The column baseline is the superscript height raised by spacerShift plus the bar ascent;
        // superHeight 12 with the metrics above gives 41.5.
        var baseline = superHeight + spacerShift
        baseline += -vertSize.ascent()
        val elementWidth = width + spaceW + markSpacing
        // Whichever baseline is lower wins; 41.5 against a base baseline of 30 moves the base down
        // by 11.5.
        if (baseline > base!!.getBaseline()) {
            setBaseline(baseline)
            base!!.setPosition(elementWidth, getBaseline() - base!!.getBaseline())
            getSize().y = baseline
        } else {
            setBaseline(base!!.getBaseline())
            base!!.setPosition(elementWidth, 0f)
            getSize().y = base!!.getBaseline()
        }
        // Below the baseline, the box extends by the larger of the column's remaining height and
        // the base's descent.
        getSize().y += (height - baseline).coerceAtLeast(base!!.getSize().y - base!!.getBaseline())
        // The base starts after the column, a scaled space and the left mark, and the right mark
        // adds markSpacing again after it.
        getSize().x = elementWidth + base!!.getSize().x + markSpacing

        // The subscript top sits under the bar descent plus tailGap, and the tail is then shifted
        // to share the subscript's baseline.
        val subY = getBaseline() + vertSize.descent() + tailGap
        subscript!!.setPosition(subX, subY)
        var superY = getBaseline()
        // The superscript bottom sits at the bar's ascent line, lowered by the negative
        // spacerShift so it overlaps the bar slightly.
        superY -= -vertSize.ascent()
        superscript!!.setPosition(superX, superY - superscript!!.getSize().y - spacerShift)

        tail!!.setPosition(tailX, subY + subscript!!.getBaseline() - tail!!.getBaseline())
    }

    override fun drawContent(canvas: Canvas, textColor: String?) {
        val selected = isSelected(false)
        val labelColor = formatLabel(textColor, false, false, getStyleMode())
        textPaint!!.color = resolveColor(labelColor)

        // The bar is highlighted when the group is a dead end and this element is selected; every
        // later color derives from this one.
        var topColor = formatLabel(labelColor, isGroupDeadEnd() && selected, false, getStyleMode())
        val vertPaint = createTextPaint(topColor)
        val barText = spacerText
        canvas.drawText(barText, (width - vertPaint.measureText(barText)) / 2, barBaseline(vertPaint), vertPaint)

        // Reassigning topColor makes the tail, the scripts and the base all inherit the
        // display-mode highlight.
        topColor = formatLabel(topColor, isDisplayMode() && selected, false, getStyleMode())
        drawChild(canvas, tail!!, topColor)
        val dotPaint = createScriptPaint(topColor)
        var dotX = tail!!.getPosition().x
        dotX += tail!!.getSize().x
        var dotY = tail!!.getPosition().y
        dotY += tail!!.getBaseline()
        // The glyph sits on the tail's baseline, right after the tail, in the gap layout()
        // reserved before the subscript.
        canvas.drawText("", dotX, dotY, dotPaint)

        val subscriptColor = formatLabel(topColor, isSubscriptStyle() && selected, false, getStyleMode())
        drawChild(canvas, subscript!!, subscriptColor)
        val superColor = formatLabel(topColor, isSuperscriptStyle() && selected, false, getStyleMode())
        drawChild(canvas, superscript!!, superColor)
        val baseColor = formatLabel(topColor, false, false, getStyleMode())
        drawChild(canvas, base!!, baseColor)

        // Marks are rebuilt in the current color on each draw, reusing the layout test that set
        // markSpacing.
        if (markSpacing > 0) {
            // wrapped is true when the base's group is linked, or this group is marked with status
            // 1.
            val wrapped = base!!.getGroup()!!.isLinkedWin() || (getGroup()!!.marked && getGroup()!!.getStatus() == 1)
            updateMarks(formatLabel(topColor, isSelected(true), wrapped, getStyleMode()))
            leftMark!!.render(canvas, base!!.getPosition().x - markSpacing, base!!.getPosition().y)
            rightMark!!.render(
                canvas,
                base!!.getPosition().x + base!!.getSize().x,
                base!!.getPosition().y
            )
        }
    }

    /** Handles points left of the bar's right edge and below the midline by moving to the bottom of the superscript. */
    override fun onPress(point: PointF, callback: ControllerApi): Boolean {
        if (point.x > width) return false
        val middle = computeMidline()
        if (point.y < middle) return false

        handleClick(PointF(point.x, superscript!!.getPosition().y + superscript!!.getSize().y))
        return true
    }

    /** Handles points left of the bar's right edge and above the midline by moving to the top of the subscript. */
    override fun onTouch(point: PointF, callback: ControllerApi): Boolean {
        if (point.x > width) return false
        val middle = computeMidline()
        if (point.y > middle) return false

        handleClick(PointF(point.x, subscript!!.getPosition().y))
        return true
    }

    override fun hitTest(point: PointF, fallbackNearest: Boolean, success: Boolean): CursorPointer? {
        val cornerPx = ScreenUtils.instance.dpToPx(AppConstants.getCornerRadius())
        // Without fallbackNearest, a point more than one corner radius outside the box
        // horizontally misses.
        if (!fallbackNearest && (point.x < -cornerPx || point.x > getSize().x + cornerPx)) return null

        var minRight = Float.NEGATIVE_INFINITY
        // In the superscript or subscript band, the column accepts x up to its width plus one
        // corner radius.
        val maxRight = if (point.y <= superscript!!.getPosition().y + superscript!!.getSize().y) {
            width + ScreenUtils.instance.dpToPx(AppConstants.getCornerRadius())
        } else if (point.y >= subscript!!.getPosition().y) {
            width + ScreenUtils.instance.dpToPx(AppConstants.getCornerRadius())
        } else {
            // Between the scripts only the left half of the bar area belongs to them
            minRight = ScreenUtils.instance.dpToPx(AppConstants.getOverlayAlpha())
            width / 2
        }
        if (point.x > minRight && point.x <= maxRight) {
            // Above the midline the point goes to the superscript; below it, it goes to the tail
            // or the subscript.
            val boundary = computeMidline()
            if (point.y < boundary) {
                val shifted = PointF(
                    point.x - superscript!!.getPosition().x,
                    point.y - superscript!!.getPosition().y
                )
                return superscript!!.hitTest(shifted, fallbackNearest, success)
            } else {
                // The split is the midpoint between the tail's right edge and the subscript's left
                // edge.
                val split = (subscript!!.getPosition().x + tail!!.getPosition().x + tail!!.getSize().x) / 2
                if (point.x < split) {
                    val shifted = PointF(
                        point.x - tail!!.getPosition().x,
                        point.y - tail!!.getPosition().y
                    )
                    return tail!!.hitTest(shifted, fallbackNearest, success)
                } else {
                    val shifted = PointF(
                        point.x - subscript!!.getPosition().x,
                        point.y - subscript!!.getPosition().y
                    )
                    return subscript!!.hitTest(shifted, fallbackNearest, success)
                }
            }
        } else {
            // Points right of the column's middle and left of the base's right edge go to the
            // base; anything else falls back to the default hit test.
            if (point.x > width / 2 && point.x < base!!.getPosition().x + base!!.getSize().x) {
                val shifted = PointF(point.x - base!!.getPosition().x, point.y - base!!.getPosition().y)
                return base!!.hitTest(shifted, fallbackNearest, success)
            }
        }
        return super.hitTest(point, fallbackNearest, success)
    }

    /**
     * True only for dead-end groups whose type is one of the two display types; the two script
     * checks below follow the same pattern.
     */
    fun isDisplayMode(): Boolean {
        if (!getGroup()!!.isDeadEnd()) return false

        val type = getGroup()!!.getNodeType()
        return type == ErrorCode2.DISPLAY_PRIMARY || type == ErrorCode2.DISPLAY_SECONDARY
    }

    private fun isSuperscriptStyle(): Boolean {
        if (!getGroup()!!.isDeadEnd()) return false

        return getGroup()!!.getNodeType() == ErrorCode2.SUPERSCRIPT
    }

    private fun isSubscriptStyle(): Boolean {
        if (!getGroup()!!.isDeadEnd()) return false

        return getGroup()!!.getNodeType() == ErrorCode2.SUBSCRIPT
    }

    fun isGroupDeadEnd(): Boolean = getGroup()!!.isDeadEnd()

    /** Vertical middle between the bottom of the superscript and the top of the subscript. */
    fun computeMidline(): Float =
        (superscript!!.getPosition().y + superscript!!.getSize().y + subscript!!.getPosition().y) / 2

    /**
     * Puts the bar 3% of the paint's line height below the element baseline; a 50 px line gives
     * 1.5.
     */
    fun barBaseline(paint: Paint): Float =
        getBaseline() + (-paint.ascent() + paint.descent()) * 0.03f

    /**
     * Copies textPaint, so layout() must have set it first, then scales it to 0.75; a null color
     * keeps the copied color.
     */
    fun createScriptPaint(color: String?): Paint {
        val paint = Paint(textPaint)
        paint.textSize = textPaint!!.textSize * 0.75f
        if (color != null) {
            paint.color = resolveColor(color)
        }
        return paint
    }

    /**
     * Works like createScriptPaint, but at 1.8 times the size and with the typeface from
     * ScreenUtils; used for the bar.
     */
    fun createTextPaint(color: String?): Paint {
        val paint = Paint(textPaint)
        paint.typeface = ScreenUtils.instance.getMathTypeface()
        paint.textSize = textPaint!!.textSize * 1.8f
        if (color != null) {
            paint.color = resolveColor(color)
        }
        return paint
    }

    companion object
}
