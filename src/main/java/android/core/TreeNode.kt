/*
 * Lays out, hit-tests and draws an element built around a large sign column. Two
 * three-quarter-scale children sit at the column, then comes a right child, then a label, then a
 * left child. Because screen y grows downward, topChild is placed beneath the sign and bottomChild
 * above it. layout must run before hitTest, onPress, onTouch or drawContent, because they read the
 * columnWidth, labelWidth, baseline, sizes and positions it stores. The top and bottom children
 * are always laid out, but they are positioned and drawn only while isExpandable holds.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import kotlin.math.max
import kotlin.math.min
import android.core.AppConstants as MathSymbols

class TreeNode(style: RenderStyle) : DocElement(style) {
    /**
     * The wider of the sign and, when expanded, the top and bottom children. Set by layout.
     */
    var columnWidth = 0f
    /**
     * The sign's trimmed height plus, when expanded, both small children's heights. layout uses it
     * to find how far the element reaches below its baseline.
     */
    var totalHeight = 0f
    /**
     * Measured in layout with the current text paint. It reserves the gap between the right child
     * and the left child where drawContent places its text.
     */
    var labelWidth = 0f

    /**
     * The old child's parent is cleared before the new child's parent is set to this element, so a
     * replaced child never still points here. The other three setters follow the same steps.
     */
    var leftChild: DocElement? = null
        set(value) {
            val previous = field
            if (previous != null) {
                previous.setParent(null)
            }
            field = value
            if (value != null) {
                value.setParent(this)
            }
        }
    var rightChild: DocElement? = null
        set(value) {
            val previous = field
            if (previous != null) {
                previous.setParent(null)
            }
            field = value
            if (value != null) {
                value.setParent(this)
            }
        }
    var topChild: DocElement? = null
        set(value) {
            val previous = field
            if (previous != null) {
                previous.setParent(null)
            }
            field = value
            if (value != null) {
                value.setParent(this)
            }
        }
    var bottomChild: DocElement? = null
        set(value) {
            val previous = field
            if (previous != null) {
                previous.setParent(null)
            }
            field = value
            if (value != null) {
                value.setParent(this)
            }
        }

    override fun hitTest(point: PointF, skipXBounds: Boolean, strict: Boolean): CursorPointer? {
        val scaler = DensityScaler.getInstance()
        val symbols = MathSymbols
        val inset = scaler.dpToPx(symbols.getScale())
        // For example, with a scaled inset of 4 px and a width of 100, x values from -4 to 104
        // pass. skipXBounds turns this check off.
        if (!skipXBounds && (point.x < -inset || point.x > size!!.x + inset)) {
            return null
        }

        // Passing strict routes points through the small-children branch even when isExpandable is
        // false.
        val hasParts = strict || isExpandable
        val rightMinX: Float
        val leftMaxX: Float
        // Above the bottom child or below the top child the sign column reaches to the left edge
        if (hasParts &&
            (
                point.y <= bottomChild!!.position!!.y + bottomChild!!.size!!.y ||
                point.y >= topChild!!.position!!.y
            )
        ) {
            leftMaxX = columnWidth + scaler.dpToPx(symbols.getScale())
            rightMinX = Float.NEGATIVE_INFINITY
        } else {
            // Between the two small children, the zone starts one scaled size in from the left and
            // ends at the column's right edge.
            rightMinX = scaler.dpToPx(symbols.getSize())
            leftMaxX = columnWidth
        }

        // With no small children, the group's zero outcome is returned. Otherwise the point goes
        // to whichever child lies on its side of getMiddleY, translated into that child's own
        // coordinates.
        if (point.x > rightMinX && point.x <= leftMaxX) {
            if (!hasParts) {
                return group!!.zeroOutcome
            }

            val middleY = getMiddleY()
            return if (point.y < middleY) {
                bottomChild!!.hitTest(
                    PointF(point.x - bottomChild!!.position!!.x, point.y - bottomChild!!.position!!.y),
                    skipXBounds,
                    strict
                )
            } else {
                topChild!!.hitTest(
                    PointF(point.x - topChild!!.position!!.x, point.y - topChild!!.position!!.y),
                    skipXBounds,
                    strict
                )
            }
        }

        // To the right of the column's midpoint and up to halfway through the label after the
        // right child, the point belongs to the right child.
        if (point.x > columnWidth / 2f
            && point.x < rightChild!!.position!!.x + rightChild!!.size!!.x + labelWidth / 2f
        ) {
            return rightChild!!.hitTest(
                PointF(point.x - rightChild!!.position!!.x, point.y - rightChild!!.position!!.y),
                skipXBounds,
                strict
            )
        }

        // Past the left child's horizontal midpoint the group's one outcome is returned. Any other
        // point falls through to the superclass.
        if (point.x > leftChild!!.position!!.x + leftChild!!.size!!.x / 2f) {
            return group!!.oneOutcome
        }

        return super.hitTest(point, skipXBounds, strict)
    }

    /**
     * Takes only presses in the column at or below the middle line. The x is clamped inside the
     * element, and the click is sent one pixel above the middle. onTouch is the mirror case.
     */
    override fun onPress(point: PointF, listener: ControllerApi): Boolean {
        if (point.x > columnWidth) {
            return false
        }

        val middleY = getMiddleY()
        if (point.y < middleY) {
            return false
        }

        val inset = DensityScaler.getInstance().dpToPx(MathSymbols.getSize())
        // For example, with an inset of 8 and a width of 100, x is held within 9 to 91, so a press
        // at x 3 becomes 9.
        val clampedX = max(inset + 1f, min(point.x, size!!.x - inset - 1f))
        handleClick(PointF(clampedX, middleY - 1f))
        return true
    }

    /**
     * The midpoint of the gap between bottomChild's lower edge and topChild's upper edge. For
     * example, a bottom child ending at 20 and a top child starting at 60 give 40.
     */
    private fun getMiddleY(): Float {
        return (bottomChild!!.position!!.y + bottomChild!!.size!!.y + topChild!!.position!!.y) / 2f
    }

    /**
     * Children are laid out first because their sizes and baselines feed every measurement below.
     */
    override fun layout() {
        updatePaint()
        leftChild!!.setScale(scale)
        leftChild!!.layout()
        rightChild!!.setScale(scale)
        rightChild!!.layout()
        topChild!!.setScale(scale * 0.75f)
        topChild!!.layout()
        bottomChild!!.setScale(scale * 0.75f)
        bottomChild!!.layout()

        // Reset so that values from an earlier expanded pass do not carry into a non-expanded one.
        columnWidth = 0f
        totalHeight = 0f
        val expandable = isExpandable
        var topChildWidth = 0f
        var bottomChildWidth = 0f
        var bottomChildHeight = 0f
        if (expandable) {
            columnWidth = max(topChild!!.size!!.x, bottomChild!!.size!!.x)
            totalHeight = topChild!!.size!!.y + bottomChild!!.size!!.y
            topChildWidth = topChild!!.size!!.x
            bottomChildWidth = bottomChild!!.size!!.x
            bottomChildHeight = bottomChild!!.size!!.y
        }

        val spaceWidth = measureSpaceScaled(textPaint!!, 1f)
        val signPaint = createPaint(null)
        val signWidth = signPaint.measureText("")
        val signHeight = -signPaint.ascent() + signPaint.descent()
        // The negative top trim and positive bottom trim together shrink the sign's box. For
        // example, a sign height of 100 adds 100 + 9 - 17 = 92 to totalHeight.
        val verticalTrim = signHeight * -0.17f
        val verticalTrimBottom = signHeight * 0.09f
        columnWidth = max(columnWidth, signWidth)
        totalHeight += signHeight + verticalTrimBottom + verticalTrim
        labelWidth = textPaint!!.measureText("")

        val contentWidth = labelWidth + leftChild!!.size!!.x

        // Center the narrower of the top and bottom children over the wider one
        var topOffset = 0f
        var bottomOffset = 0f
        if (expandable) {
            if (topChildWidth > bottomChildWidth) {
                // For example, widths of 30 and 20 shift the narrower child by 5.
                bottomOffset = (topChildWidth - bottomChildWidth) / 2f
            } else {
                topOffset = (bottomChildWidth - topChildWidth) / 2f
            }
        }

        // Distance from the element's top to the sign's baseline. It adds the bottom child's
        // height, the negative trim and the sign's ascent. The larger of this and the right
        // child's baseline becomes the element's baseline, so neither one rises above the top
        // edge.
        val signStartY = bottomChildHeight + verticalTrim + -signPaint.ascent()
        if (signStartY > rightChild!!.baseline) {
            baseline = signStartY
            rightChild!!.setPosition(columnWidth + spaceWidth, baseline - rightChild!!.baseline)
            size!!.y = signStartY
        } else {
            baseline = rightChild!!.baseline
            rightChild!!.setPosition(columnWidth + spaceWidth, 0f)
            size!!.y = rightChild!!.baseline
        }

        // Adds the deeper of two depths below the baseline: what remains of the stacked height
        // after signStartY, or the part of the right child that hangs under its own baseline.
        size!!.y += max(
            totalHeight - signStartY,
            rightChild!!.size!!.y - rightChild!!.baseline
        )
        // This sum matches the left child's x below plus that child's width, so the left child
        // always ends at the element's right edge.
        size!!.x = columnWidth + spaceWidth + rightChild!!.size!!.x + spaceWidth + contentWidth

        if (expandable) {
            // topChild starts just under the sign's descent plus the bottom trim. bottomChild ends
            // just over the sign's ascent, adjusted by the top trim.
            topChild!!.setPosition(topOffset, baseline + signPaint.descent() + verticalTrimBottom)
            bottomChild!!.setPosition(
                bottomOffset,
                baseline - -signPaint.ascent() - bottomChild!!.size!!.y - verticalTrim
            )
        }

        leftChild!!.setPosition(
            columnWidth + 2 * spaceWidth + rightChild!!.size!!.x + labelWidth,
            baseline - leftChild!!.baseline
        )
    }

    /**
     * True when either small child holds something other than a placeholder. When both are
     * placeholders, it is true only if the group is marked and its EXPANDED state is not false, so
     * an unset state counts as expanded.
     */
    private val isExpandable: Boolean
        get() {
            if (!ExpressionHelper.isPlaceholderNode(topChild!!.group)) {
                return true
            }
            if (!ExpressionHelper.isPlaceholderNode(bottomChild!!.group)) {
                return true
            }
            val marked = group!!.marked
            return marked && (SelectionUtil.stateFor(group!!, RuleKey.EXPANDED) != false)
        }

    /**
     * Works on a copy, so textPaint itself is never changed. The copy uses the math-symbols font
     * at 2.1 times the text size, and it is recolored only when a name is given. layout passes
     * null.
     */
    private fun createPaint(entityName: String?): Paint {
        val signPaint = Paint(textPaint)
        signPaint.setTypeface(DensityScaler.getInstance().getMathSymbolsFont())
        signPaint.setTextSize(textPaint!!.getTextSize() * 2.1f)
        if (entityName != null) {
            signPaint.setColor(resolveColor(entityName))
        }
        return signPaint
    }

    /**
     * Each child is highlighted only when the element is selected and the group's node type
     * matches that child's role.
     */
    override fun drawContent(canvas: Canvas, entityName: String?) {
        val selected = isSelected(false)
        val overlayColor = formatLabel(entityName, false, false, isEnabled)
        textPaint!!.setColor(resolveColor(overlayColor))

        val signPaint = createPaint(overlayColor)
        val signWidth = signPaint.measureText("")
        // Centered horizontally in the column and drawn at getBaselineY rather than at the
        // element's baseline.
        canvas.drawText("", (columnWidth - signWidth) / 2f, getBaselineY(signPaint), signPaint)

        if (isExpandable) {
            drawChild(
                canvas,
                topChild!!,
                formatLabel(overlayColor, isSpecialKind && selected, false, isEnabled)
            )
            drawChild(
                canvas,
                bottomChild!!,
                formatLabel(overlayColor, isGroupVisible && selected, false, isEnabled)
            )
        }

        drawChild(canvas, rightChild!!, formatLabel(overlayColor, isBodyType && selected, false, isEnabled))
        val spaceWidth = measureSpaceScaled(textPaint!!, 1f)
        // Drawn one space past the right child's end, in the gap that layout reserved with
        // labelWidth.
        canvas.drawText(
            "",
            rightChild!!.position!!.x + rightChild!!.size!!.x + spaceWidth,
            baseline,
            textPaint!!
        )
        drawChild(
            canvas,
            leftChild!!,
            formatLabel(overlayColor, isArgumentType && selected, false, isEnabled)
        )
    }

    override fun onTouch(point: PointF, listener: ControllerApi): Boolean {
        if (point.x > columnWidth) {
            return false
        }

        val middleY = getMiddleY()
        if (point.y > middleY) {
            return false
        }

        val inset = DensityScaler.getInstance().dpToPx(MathSymbols.getSize())
        val clampedX = max(inset + 1f, min(point.x, size!!.x - inset - 1f))
        handleClick(PointF(clampedX, middleY + 1f))
        return true
    }

    private val isBodyType: Boolean
        get() = group!!.getNodeType() === ErrorCode2.BODY

    /**
     * Used for topChild. The check for bottomChild below has the same shape but uses LOWER instead
     * of UPPER.
     */
    private val isSpecialKind: Boolean
        get() {
            val type = group!!.getNodeType()
            return type === ErrorCode2.BOUNDS || type === ErrorCode2.UPPER || type === ErrorCode2.ALL_BOUNDS
        }

    private val isArgumentType: Boolean
        get() = group!!.getNodeType() === ErrorCode2.ARGUMENT

    private val isGroupVisible: Boolean
        get() {
            val type = group!!.getNodeType()
            return type === ErrorCode2.BOUNDS || type === ErrorCode2.LOWER || type === ErrorCode2.ALL_BOUNDS
        }

    /**
     * Moves the sign down by 18% of its paint height. For example, an ascent of -80 and a descent
     * of 20 give a height of 100, so the sign is drawn 18 px below the baseline.
     */
    fun getBaselineY(signPaint: Paint): Float {
        return baseline + (-signPaint.ascent() + signPaint.descent()) * 0.18f
    }
}
