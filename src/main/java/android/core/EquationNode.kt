/*
 * Lays out and draws a composite node made of three children. The left operand is stacked under a
 * text row and a bar. The right operand sits beside that stack with text blocks on either side,
 * and an optional side operand is preceded by a name label. Setters attach each child by setting
 * its parent and detaching the previous child. layout must run before drawContent, because it
 * fills the widths, row height and offsets that drawing reads, and it requires all three operands
 * to be set; both methods rebuild the text blocks through updateTexts.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Paint

class EquationNode(renderContext: RenderContext) : LayoutNode(renderContext) {
    /**
     * Clears the parent of the replaced node before linking the new one, so a removed child no
     * longer points at this node; the other two setters follow the same steps, and passing null
     * simply removes the child.
     */
    fun setSideNode(node: LayoutNode?) {
        sideOperand?.parent = null
        sideOperand = node
        node?.parent = this
    }

    fun getSideNode(): LayoutNode? = sideOperand

    /**
     * Returns the left operand's group name when that group is an OpNode that is not a
     * placeholder, otherwise an empty name; a null OpNode name is also mapped to an empty name,
     * and a missing left operand throws.
     */
    fun getOperandName(): String {
        var nm = ""
        val group = leftOperand!!.getGroup()
        if (group is OpNode && !Arithmetic2.instance.isPlaceholderNode(group)) nm = group.getName() ?: ""
        return nm
    }

    fun setRightOperand(node: LayoutNode?) {
        rightOperand?.parent = null
        rightOperand = node
        node?.parent = this
    }

    fun getRightOperand(): LayoutNode? = rightOperand

    fun setLeftOperand(node: LayoutNode?) {
        leftOperand?.parent = null
        leftOperand = node
        node?.parent = this
    }

    fun getLeftOperand(): LayoutNode? = leftOperand

    /**
     * Copies the base text paint at 80 percent of its size; when a mode is given, the color is
     * looked up under that name in the layout mode's scale style and stays as copied if no entry
     * exists.
     */
    private fun createTextPaint(mode: String?): Paint {
        val paint = Paint(getTextPaint())
        paint.textSize = getTextPaint()!!.textSize * 0.8f
        if (mode != null) {
            val scheme = DensityScaler.instance.getScaleStyle(getOwner().getLayoutMode())!!
            val col = scheme.getInteger(mode)
            if (col != null) {
                paint.color = col
            }
        }
        return paint
    }

    private var labelBlock: RichTextLayout? = null
    private var resultBlock: RichTextLayout? = null
    private var leftOperand: LayoutNode? = null
    private var rightOperand: LayoutNode? = null
    private var sideOperand: LayoutNode? = null

    /**
     * Width of the left stack; layout sets it, and both layout and drawContent use it to place the
     * bar and the parts to its right.
     */
    private var totalWidth = 0f
    private var labelWidth = 0f

    /**
     * Height of the top text row, which layout grows when the right operand is taller than the
     * left stack; baseline2 records that same extra shift.
     */
    private var rowHeight = 0f
    private var baseline2 = 0f

    companion object

    /**
     * Builds the name-and-equals text shown before the side operand at 75 percent of the text
     * size; layout and drawContent each build a fresh one.
     */
    private fun createLabelBlock(): RichTextLayout {
        val base = getOperandName()
        return RichTextLayout(
            getOwner().getLayoutMode(),
            "$base = ", "sans-serif", "sans-serif-condensed", "Times New Roman",
            getTextPaint()!!.textSize * 0.75f, "86", null, 0
        )
    }

    private fun isGroupVisible(): Boolean {
        return getGroup()!!.getNodeType() == ErrorCode.RIGHT_SIDE
    }

    private fun isGroupEnabled(): Boolean {
        return false
    }

    /**
     * A placeholder side group takes space only when this node's group is marked; any other side
     * group always takes space.
     */
    private fun needsSideSpacing(): Boolean {
        val group = sideOperand!!.getGroup()
        return if (Arithmetic2.instance.isPlaceholderNode(group)) getGroup()!!.getMarked() else true
    }

    private fun isSecondType(): Boolean {
        return getGroup()!!.getNodeType() == ErrorCode.LEFT_SIDE
    }

    override fun layout() {
        updatePaint()

        // Each child is scaled before its own layout so that its size reflects the scale: left at
        // 0.8, right at full scale and side at 0.75.
        leftOperand!!.setScale(getScale() * 0.8f)
        leftOperand!!.layout()

        rightOperand!!.setScale(getScale())
        rightOperand!!.layout()

        sideOperand!!.setScale(getScale() * 0.75f)
        sideOperand!!.layout()

        val textPaint = createTextPaint(null)
        val xAdvance = textPaint.measureText("")

        totalWidth = leftOperand!!.getSize().x + xAdvance

        val scAdv = measureSpaceScaled(textPaint, 0.2f).toFloat()

        rowHeight = (-textPaint.ascent() + textPaint.descent()) + scAdv

        val gapAbove = measureSpaceScaled(textPaint, 0.3f).toFloat()
        val gapBelow = measureSpaceScaled(textPaint, 0.2f).toFloat()

        val advance6 = measureSpaceScaled(getTextPaint()!!, 0.6f).toFloat()

        updateTexts()

        labelBlock!!.layoutText()
        resultBlock!!.layoutText()

        labelWidth = labelBlock!!.getContentWidth()

        val sideSpace = needsSideSpacing()
        val sideWidth = if (sideSpace) {
            val tmp = createLabelBlock()
            tmp.layoutText()
            tmp.getContentWidth()
        } else 0f

        // y is where the left operand starts, below the text row and both gaps; totalHeight is the
        // full height of the left stack.
        var y = rowHeight + gapAbove + gapBelow
        val totalHeight = gapAbove + y + gapBelow + leftOperand!!.getSize().y
        var yr = 0f

        // Vertically center the shorter of the fraction part and the right operand
        if (totalHeight > rightOperand!!.getSize().y) {
            yr = (totalHeight - rightOperand!!.getSize().y) / 2
            baseline2 = 0f
        } else {
            val shift = (rightOperand!!.getSize().y - totalHeight) / 2
            baseline2 = shift
            rowHeight += shift
            y += shift
        }

        leftOperand!!.setPosition(xAdvance, y)
        var pos = totalWidth + advance6 + labelWidth + 0f
        rightOperand!!.setPosition(pos, yr)
        // The gap after the right operand reuses labelWidth, which is measured from labelBlock.
        pos += rightOperand!!.getSize().x + labelWidth
        if (sideSpace) {
            pos += advance6 + sideWidth
            // Aligns the side operand's baseline with 1.2 times the right operand's baseline,
            // measured from the right operand's top.
            val base = rightOperand!!.getBaseline() * 1.2f + yr
            val offset = base - sideOperand!!.getBaseline()
            sideOperand!!.setPosition(pos, offset)
            pos += sideOperand!!.getSize().x
        }

        getSize().x = pos

        // Set height based on tallest operand
        getSize().y = maxOf(
            leftOperand!!.getPosition().y + leftOperand!!.getSize().y,
            rightOperand!!.getPosition().y + rightOperand!!.getSize().y,
            if (sideSpace) sideOperand!!.getPosition().y + sideOperand!!.getSize().y else 0f
        )

        // Set baseline from the right operand
        setBaseline(rightOperand!!.getPosition().y + rightOperand!!.getBaseline())
    }

    override fun drawContent(canvas: Canvas, mode: String?) {
        val selected = isSelected(true)
        // The right operand is drawn as selected only when the group's node type is RIGHT_SIDE;
        // the left operand, further down, is drawn as selected only for LEFT_SIDE.
        val rightMode = formatLabel(mode, if (isGroupVisible()) selected else false, false, isEnabled())
        val sideMode = formatLabel(mode, if (isGroupEnabled()) selected else false, false, isEnabled())

        val advance6 = measureSpaceScaled(getTextPaint()!!, 0.6f)

        val textPaint = createTextPaint(mode)
        val labelWidthLocal = textPaint.measureText("")

        // Centers the text row over the left stack and offsets it by baseline2, so it moves with
        // any shift made in layout.
        val labelX = (totalWidth - labelWidthLocal) / 2 + 0f
        val labelY = baseline2 + (-textPaint.ascent())

        canvas.drawText("", labelX, labelY, textPaint)

        val lineColor = getTextPaint()!!
        val paint2 = tintPaint(lineColor, mode)
        val lineHeight2 = measureSpaceScaled(textPaint, 0.3f).toFloat()
        val lineHeight = rowHeight
        // The bar starts at rowHeight and is 0.3 of a scaled space tall, filling the gap that
        // layout reserved above the left operand.
        canvas.drawRect(0f, lineHeight, totalWidth + 0f, lineHeight2 + lineHeight, paint2)

        canvas.drawText("", 0f, leftOperand!!.getPosition().y + (-textPaint.ascent()), textPaint)

        val leftMode = formatLabel(mode, if (isSecondType() && selected) selected else false, false, isEnabled())

        drawChild(canvas, leftOperand!!, leftMode)

        val afterLabels = totalWidth + advance6 + 0f

        // Rebuilds both text blocks with the drawing mode, falling back to the same default mode
        // that layout uses.
        updateTexts(mode ?: "86")
        labelBlock!!.render(canvas, afterLabels, rightOperand!!.getPosition().y)

        drawChild(canvas, rightOperand!!, rightMode)

        val afterRight = rightOperand!!.getPosition().x + rightOperand!!.getSize().x
        resultBlock!!.render(canvas, afterRight, rightOperand!!.getPosition().y)

        if (needsSideSpacing()) {
            val sideX = afterRight + (labelWidth + advance6)
            val block = createLabelBlock()
            block.layoutText()
            block.setColorByName(sideMode)

            val desiredBaseline = sideOperand!!.getPosition().y + sideOperand!!.getBaseline()
            // Places the fresh name block so that its first line's baseline meets the side
            // operand's baseline.
            block.render(canvas, sideX, desiredBaseline - block.getFirstLineAscent())
            drawChild(canvas, sideOperand!!, sideMode)
        }
    }

    /**
     * Passes each current block to obtainLabel and stores the result, so both fields hold the
     * blocks for the latest mode.
     */
    private fun updateTexts(mode: String = "86") {
        labelBlock = obtainLabel(labelBlock, "", rightOperand, mode)
        resultBlock = obtainLabel(resultBlock, "", rightOperand, mode)
    }
}
