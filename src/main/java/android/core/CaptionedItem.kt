/*
 * Lays out and draws an item made of a label text block, an optional child node and a value text
 * block, placed left to right. layout() lays out the child first, rebuilds both text blocks
 * through updateTexts and then sets positions, size and baseline. drawContent() reads valueX, size
 * and the child's position from the last layout pass, so layout must run before drawing. When
 * group is a group node, the label follows its isVisible flag and the value follows its isExpanded
 * flag; otherwise both are shown.
 */
package android.core

import android.graphics.Canvas

/**
 * Wraps a delegate item and draws a text label beside it.
 */
class CaptionedItem(renderContext: RenderContext) : LayoutNode(renderContext) {
    companion object {
        private const val DEFAULT_PADDING: Float = 0.0f
    }

    /**
     * Text blocks are rebuilt by updateTexts, which hands each previous block back to obtainLabel.
     */
    private var valueBlock: RichTextLayout? = null
    private var labelBlock: RichTextLayout? = null
    /**
     * Left edge of the value text, set by layout() and used by drawContent().
     */
    private var valueX = 0f
    /**
     * Replacing the child calls setParent(null) on the previous child and setParent(this) on the
     * new one, keeping parent links in step with this field.
     */
    var child: LayoutNode? = null
        set(value) {
            field?.setParent(null)
            field = value
            value?.setParent(this)
        }

    var visible: Boolean = false
    var selected: Boolean = false
    var compact: Boolean = false

    override fun layout() {
        updatePaint()
        val d = child
        if (d != null) {
            // The child takes this item's scale before its own layout, so its size is measured at
            // the same scale.
            d.scale = scale
            d.layout()
        }
        updateTexts()
        val hasLabel: Boolean = hasLabel()
        val hasValue: Boolean = showsValue()
        if (hasLabel) {
            labelBlock!!.layoutText()
        }
        if (hasValue) {
            valueBlock!!.layoutText()
        }
        var spacing = 0.0f
        val labelWidth = if (hasLabel) labelBlock!!.contentWidth else 0f
        val valueWidth = if (hasValue) valueBlock!!.contentWidth else 0f
        // With DEFAULT_PADDING at 0, labelOffset and gap are both 0; for example, a 40-wide label
        // and a 30-wide child put the child at x=40 and start the value at x=70.
        val labelOffset = labelWidth * DEFAULT_PADDING
        val gap = valueWidth * DEFAULT_PADDING
        if (d != null) {
            d.setPosition(labelOffset + labelWidth, spacing)
            // The gap is added only when a value is shown, so a hidden value adds no trailing
            // space.
            valueX = labelOffset + labelWidth + d.size.x + (if (hasValue) gap else 0f)
            size.x = valueX + valueWidth
            size.y = d.size.y
            baseline = d.baseline
        } else {
            // Without a child, the label's first line sets the metrics, falling back to the
            // value's first line; kind holds the ascent and this local size holds the first-line
            // width, and the height becomes the ascent plus that width.
            var kind = 0.0f
            var size = 0.0f
            val label = labelBlock
            val value = valueBlock
            if (label != null) {
                kind = label.firstLineAscent
                size = label.firstLineWidth
            } else if (value != null) {
                kind = value.firstLineAscent
                size = value.firstLineWidth
            }
            valueX = labelWidth + (if (hasValue) gap else 0f)
            baseline = kind
            this.size.x = valueX + valueWidth
            this.size.y = baseline + size
        }
    }

    override fun drawContent(canvas: Canvas, v: String?) {
        // On a terminal owner, both text blocks are rebuilt with a formatted prefix that reflects
        // selection, linked-menu state and enabled state.
        if (this.owner.isTerminal()) {
            val inActiveMenu: Boolean = group?.isLinkedWin() == true
            updateTexts(formatLabel(v, isSelected(true), inActiveMenu, isEnabled()))
        }
        val hasLabel: Boolean = hasLabel()
        var labelYOffset = 0.0f
        if (hasLabel) {
            if (child != null) {
                // With a child, the label is centred vertically; for example, an item height of 50
                // and a label height of 20 give an offset of 15.
                labelYOffset = (size.y - labelBlock!!.totalHeight) / 2
            }
            labelBlock!!.render(canvas, 0.0f, labelYOffset)
        }
        val d = child
        if (d != null) {
            // save() and restore() confine the translation to the child, so the value text is
            // still drawn in this item's coordinates.
            canvas.save()
            canvas.translate(d.position.x, d.position.y)
            drawNode(canvas, d, v)
            canvas.restore()
        }
        if (showsValue()) {
            var yOffset = 0.0f
            if (this.child != null) {
                 yOffset = (size.y - valueBlock!!.totalHeight) / 2
            }
            valueBlock!!.render(canvas, valueX, yOffset)
        }
    }

    private fun showsValue(): Boolean {
        if (ExpressionHelper.isGroupNode(group)) {
            return (group as GroupNode).isExpanded
        }
        return true
    }

    private fun hasLabel(): Boolean {
        if (ExpressionHelper.isGroupNode(group)) {
            return (group as GroupNode).isVisible
        }
        return true
    }

    private fun labelText(): String {
        if (compact) return ""
        return ""
    }

    private fun valueText():String {
        if (compact) return ""
        return ""
    }

    /**
     * layout() calls this without a prefix, while drawContent() passes the formatted one.
     */
    private fun updateTexts(prefix: String=""){
        labelBlock = obtainLabel(labelBlock, labelText(), child, prefix)
        valueBlock = obtainLabel(valueBlock, valueText(), child, prefix)
    }
}
