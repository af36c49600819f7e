/*
 * Lays out and draws a node with two children, either side by side on a shared baseline (stacked)
 * or one above the other with a bar between them, and routes taps to the child under them.
 * layoutChildren sets each child's scale, lays it out, then places it and sizes this node. hitTest
 * and drawContent read the positions, size and baselineY that layoutChildren leaves, so layout
 * must run before either of them. Setting left or right keeps the child's parent link pointing at
 * this node.
 */
package android.core

import android.graphics.Canvas
import android.graphics.PointF
import kotlin.math.max
import kotlin.math.min

open class BranchNode(style: RenderStyle) : LayoutNode(style) {
    companion object

    /**
     * Detaches the old child before attaching the new one, so a replaced node no longer points
     * back here.
     */
    var left: LayoutNode? = null
        set(left) {
            field?.parent = null
            field = left
            left?.parent = this
        }
    var right: LayoutNode? = null
        set(right) {
            field?.parent = null
            field = right
            right?.parent = this
        }

    var baselineY: Float = 0.0f
    var stacked: Boolean = false

    /**
     * One scaled space of side padding when either child is itself a BranchNode, so an outer bar
     * reaches past the inner ones; otherwise zero.
     */
    open val spacing: Float
        get() = if (left is BranchNode || right is BranchNode) measureSpaceScaled(textPaint!!, 1.0f)
        else 0f

    /**
     * Children render at this node's full scale when stacked, and at 80% of it when placed above
     * and below.
     */
    private val childOffset: Float
        get() = if (stacked) scale else scale * 0.8f

    override fun hitTest(p: PointF, cfg: Boolean, isClient: Boolean): CursorPointer? {
        val pad = ScreenUtils.getInstance().dpToPx(AppConstants.cornerRadius)
        // Unless cfg is set, a point more than pad outside the horizontal bounds hits nothing.
        if (!cfg && (p.x < -pad || p.x > size.x + pad)) return null

        val edgeSize = ScreenUtils.getInstance().dpToPx(AppConstants.overlayAlpha)

        // Thin strips at each horizontal edge select the group's outcomes instead of a child, and
        // group must be non-null here.
        if (p.x < edgeSize) return group!!.zeroOutcome
        if (p.x >= size.x - edgeSize) return group!!.oneOutcome

        // Side by side, the split is midway across the gap between the left child's right edge and
        // the right child's start; otherwise everything above the bar goes to left. Both children
        // must exist on this path.
        val isLeftTarget = if (stacked) {
            val leftLimit = left!!.position.x + left!!.size.x
            val divider = leftLimit + (right!!.position.x - leftLimit) / 2
            p.x < divider
        } else {
            p.y < baselineY
        }

        // The point is shifted into the chosen child's own coordinates before the call recurses.
        return if (isLeftTarget) left!!.hitTest(
                PointF(p.x - left!!.position.x, p.y - left!!.position.y),
                cfg,
                isClient,
        ) else right!!.hitTest(
                PointF(p.x - right!!.position.x, p.y - right!!.position.y),
                cfg,
                isClient,
        )
    }

    /**
     * Acts only for the above/below arrangement: a press at or below the bar is redirected to one
     * pixel above it, which hitTest assigns to left.
     */
    override fun onPress(p: PointF, api: ControllerApi): Boolean {
        if (stacked) return false

        if (p.y < baselineY) return false

        val edgeSize = ScreenUtils.getInstance().dpToPx(AppConstants.overlayAlpha)
        // Clamping keeps x clear of the edge strips; for example, edgeSize 10 and width 100 turn x
        // 5 into 11 and x 97 into 89.
        val x = max(edgeSize + 1.0f, min(p.x, size.x - edgeSize - 1.0f))

        val adjustedPoint = PointF(x, baselineY - 1)

        handleClick(adjustedPoint)
        return true
    }

    /**
     * Mirrors onPress: a touch at or above the bar is redirected to one pixel below it, which
     * hitTest assigns to right.
     */
    override fun onTouch(p: PointF, api: ControllerApi): Boolean {
        if (stacked) return false

        if (p.y > baselineY) return false

        val edgeSize = ScreenUtils.getInstance().dpToPx(AppConstants.overlayAlpha)
        val x = max(edgeSize + 1.0f, min(p.x, size.x - edgeSize - 1.0f))

        val adjustedPoint = PointF(x, baselineY + 1)

        handleClick(adjustedPoint)
        return true
    }

    override fun layout() {
        updatePaint()
        layoutChildren(0f)
    }

    fun layoutChildren(x: Float) {
        // Layout intai copiii pentru a avea dimensiunile, ca fiind scalati manual, au nevoie de layout
        // inainte de a afla margine de caractere
        var leftWidth = 0.0f
        var leftHeight = 0.0f
        var leftBaseline = 0.0f
        if (left != null) {
            left!!.scale = childOffset
            left!!.layout()
            leftWidth = left!!.size.x
            leftHeight = left!!.size.y
            leftBaseline = left!!.baseline
        }
        var rightWidth = 0.0f
        var rightHeight = 0.0f
        var rightBaseline = 0.0f
        if (right != null) {
            right!!.scale = childOffset
            right!!.layout()
            rightWidth = right!!.size.x
            rightHeight = right!!.size.y
            rightBaseline = right!!.baseline
        }
        if (stacked) {
            // Side by side, the shared baseline is the lowest of both child baselines and this
            // node's text ascent, and each child is shifted down so its own baseline meets it.
            val ascent = -textPaint!!.ascent()
            baseline =
                    max(leftBaseline, max(ascent, rightBaseline))

            size.x = x
            if (left != null) {
                left!!.setPosition(size.x, baseline - leftBaseline)
                size.x += left!!.size.x
            }
            // The width runs from x through the left child and the separator text to the right
            // child.
            size.x += measureText2("")
            if (right != null) {
                right!!.setPosition(size.x, baseline - rightBaseline)
                size.x += right!!.size.x
            }
            // The height is the lowest bottom among the left child, the text descent and the right
            // child.
            size.y =
                    max(
                            baseline - leftBaseline + leftHeight,
                            max(baseline + textPaint!!.descent(),
                                    baseline - rightBaseline + rightHeight)
                    )
        } else {
            val safeSpacing = spacing
            // The width is the wider child plus spacing on each side; for example, x 0, widths 40
            // and 60 and spacing 5 give 70, with left at 15 and right at 5.
            size.x = x + max(leftWidth, rightWidth) + safeSpacing * 2
            // The bar sits 0.2 space below the left child, and baselineY records its top edge for
            // hit testing and drawing.
            size.y = leftHeight + measureSpaceScaled(textPaint!!, 0.2f)
            baselineY = size.y

            // Below baselineY come 0.3 space of bar thickness and a 0.2 space gap, after which the
            // right child starts at inLine.
            size.y += measureSpaceScaled(textPaint!!, 0.3f) + measureSpaceScaled(textPaint!!, 0.2f)
            val inLine = size.y
            size.y += rightHeight
            // The reported baseline lies 0.4 of the ascent below the bar's top.
            baseline = baselineY + -textPaint!!.ascent() * 0.4f
            if (left != null) left!!.setPosition((size.x - x - left!!.size.x) / 2 + x, 0.0f)
            if (right != null) right!!.setPosition(x + (size.x - x - right!!.size.x) / 2,
                    inLine)
        }
    }

    override fun drawContent(canvas: Canvas, highlight: String?) {
        // color is passed to the children only when shouldWrapText is true, or for right also when
        // the group's type is OPERATOR; otherwise the raw highlight is passed on.
        val color = formatLabel(highlight, isSelected(true), false, isEnabled)
        var elementMaxZ = 0f
        var elementMinX = 0f
        // Draw Left
        if (left != null) {
            canvas.save()
            canvas.translate(left!!.position.x, left!!.position.y)
            drawNode(canvas, left!!, if (shouldWrapText()) color else highlight)
            canvas.restore()
            elementMinX = left!!.position.x
            elementMaxZ = left!!.position.x + left!!.size.x
        }

        // Draw Right
        if (right != null) {
            canvas.save()
            canvas.translate(right!!.position.x, right!!.position.y)
            drawNode(canvas, right!!, if (shouldWrapText() || isOperatorNode()) color else highlight)
            canvas.restore()
            elementMinX = min(elementMinX, right!!.position.x)
        }

        // Side by side, the separator text is drawn at the left child's right edge; otherwise the
        // bar spans from spacing left of the leftmost child to the node's right edge and is 0.3
        // space thick.
        if (stacked) {
            drawText(canvas, elementMaxZ, "", color)
        } else {
            val lineStartX = elementMinX - spacing
            val paint = tintPaint(textPaint!!, color)
            canvas.drawRect(
                    lineStartX,
                    baselineY,
                    size.x,
                    baselineY + measureSpaceScaled(textPaint!!, 0.3f),
                    paint,
                    )
        }
    }

    /**
     * Subclasses return true to make the children draw in this node's computed color.
     */
    open fun shouldWrapText(): Boolean {
        return false
    }

    private fun isOperatorNode(): Boolean {
        return group != null && group!!.nodeType == ErrorCode2.OPERATOR
    }
}
