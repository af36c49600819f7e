/*
 * Lays out and draws a composite element on one horizontal line: a divider item, then a numerator
 * at three quarters of this element's scale raised above the baseline, then a denominator flanked
 * by two labels and set on the shared baseline. The numerator and denominator setters keep parent
 * links consistent, and setPaint supplies the divider. drawContent uses the positions and sizes
 * that layout stores.
 */
package android.core

import android.graphics.Canvas
import android.graphics.PointF

class FractionNode2(s: RenderStyle) : DocElement(s) {
    private var divider: LayoutParams? = null
    private var upperLabel: RichTextLayout? = null
    private var lowerLabel: RichTextLayout? = null

    var numerator: DocElement? = null
        get() = field
        set(nodeCount) {
            // The old child is detached before the new one is attached, so a replaced node no
            // longer points at this element.
            field?.setParent(null)
            field = nodeCount
            nodeCount?.setParent(this)
        }

    var denominator: DocElement? = null
        get() = field
        set(node) {
            field?.setParent(null)
            field = node
            node?.setParent(this)
        }

    fun setPaint(op: Operator?) {
        // The divider is created once and then reused, and later calls only change its kind and
        // clear its anchor. layout and drawContent need this to have run, since they use
        // divider!!.
        if (divider == null) {
            divider = LayoutParams(this)
        }
        divider!!.kind = op
        divider!!.anchor = null
    }

    override fun layout() {
        updatePaint()
        val ascDen = ascent
        val divAsc = 0f
        divider!!.end = divAsc
        var denTop = 0f
        // Width starts as the divider's measured extent and grows as each part is appended.
        size.x = measureHeight(divider!!)

        var ascA = 0f
        var descA = 0f
        var adX = 0f
        if (this.numerator != null) {
            numerator!!.scale = scale * 0.75f
            this.numerator!!.layout()
            val sA: PointF = this.numerator!!.size
            adX = size.x
            size.x += sA.x
            descA = sA.y
        }

        var ascB = 0f
        var descB = 0f
        var bdX = 0f
        if (this.denominator != null) {
            val den: DocElement = denominator!!
            den.scale = scale
            den.layout()
            updateLabels()
            upperLabel!!.layoutText()
            lowerLabel!!.layoutText()
            val labelWidth: Float = upperLabel!!.contentWidth
            val sB: PointF = den.size
            bdX = size.x + labelWidth
            // The upper label's width is reserved on both sides of the denominator. For example, a
            // divider of 10, a numerator width of 8, a label width of 3 and a denominator width of
            // 20 give adX 10, bdX 21 and a total width of 44.
            size.x = bdX + sB.x + labelWidth
            ascB = den.baseline
            descB = sB.y
        }

        baseline = Math.max(ascDen, ascB)
        divider!!.start = baseline
        val maxDesc = baseline + descent
        if (this.numerator != null) {
            // The numerator's top sits 65% of its own baseline above the shared baseline. For
            // example, a shared baseline of 11 and a numerator baseline of 9 put its top at 5.15,
            // while the denominator's baseline lines up exactly.
            ascA = baseline - (this.numerator!!.baseline * 0.65f)
            this.numerator!!.setPosition(adX, ascA)
        }
        if (this.denominator != null) {
            denTop = baseline - denominator!!.baseline
            denominator!!.setPosition(bdX, denTop)
        }
        size.y = Math.max(maxDesc, Math.max(ascA + descA, denTop + descB))
    }

    private fun updateLabels(labelText: String = "") {
        upperLabel = obtainLabel(upperLabel, "", this.denominator, labelText)
        lowerLabel = obtainLabel(lowerLabel, "", this.denominator, labelText)
    }

    override fun drawContent(canvas: Canvas, color: String?) {
        val gn: GroupNode2 = group as GroupNode2
        // group must be a GroupNode2, or the cast throws.
        val dm: String = formatLabel(color, isSelected(true), gn.isLinkedWin, isEnabled)
        drawLabel(canvas, divider!!, dm)
        var endNumX = 0f
        if (this.numerator != null) {
            val num: DocElement = this.numerator!!
            canvas.save()
            canvas.translate(num.position.x, num.position.y)
            drawNode(canvas, num, dm)
            canvas.restore()
            endNumX = num.position.x + numerator!!.size.x
        }
        if (this.denominator != null) {
            val den: DocElement = this.denominator!!
            // The labels are refreshed with the formatted string before drawing. The upper label
            // starts where the numerator ends, or at 0 when there is no numerator, and the lower
            // label starts at the denominator's right edge.
            updateLabels(dm)
            upperLabel!!.render(canvas, endNumX, 0f)
            lowerLabel!!.render(canvas, den.position.x + den.size.x, 0f)
            canvas.save()
            canvas.translate(den.position.x, den.position.y)
            drawNode(canvas, den, dm)
            canvas.restore()
        }
    }

    companion object
}
