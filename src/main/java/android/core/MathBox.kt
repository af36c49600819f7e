/*
 * Lays out and draws a base element with an optional smaller script to its right and, when its
 * group allows, a pair of labels on both sides of the base. layout must run before drawContent. It
 * sizes and positions the children and records whether labels are shown, and drawContent reuses
 * that record. Setting base or script detaches the old child and makes this box the new one's
 * parent.
 */
package android.core

import android.graphics.Canvas

class MathBox(style: RenderStyle) : DocElement(style) {
    companion object

    var base: DocElement? = null
        set(value) {
            field?.setParent(null)
            field = value
            field?.setParent(this)
        }
    var script: DocElement? = null
        set(value) {
            field?.setParent(null)
            field = value
            field?.setParent(this)
        }
    private var upperLabel : RichTextLayout? = null
    private var lowerLabel : RichTextLayout? = null
    private var hasLabels = false

    override fun layout() {
        updatePaint()
        val obj = base!!
        obj.setScale(getScale())
        obj.layout()
        val baseline = obj.getBaseline()
        val w1 = obj.getSize().x
        // Stored so that drawContent draws labels only when this layout made room for them.
        hasLabels = isGroupVisible()
        val delta = if (hasLabels) {
            updateLabels()
            upperLabel!!.layoutText()
            lowerLabel!!.layoutText()
            // The left label's width is reserved on both sides of the base; e.g. label width 6 and
            // base width 30 give 42 before any script.
            upperLabel!!.getContentWidth()
        } else {
            0f
        }
        val arg = script
        if (arg != null) {
            // The gap before the script is a fifth of a space's width in the current paint.
            val lw = getTextPaint()!!.measureText(" ") * 0.2f
            arg.setScale(getScale() * 0.75f)
            arg.layout()
            val h = arg.getBaseline()
            // When half the base's baseline lies below the script's baseline, both children sit at
            // the top. E.g. baseline 20 with script baseline 8 gives 10 > 8. Otherwise, with
            // script baseline 14, the base moves down by 14 - 10 = 4 and the box baseline becomes
            // 24.
            if (0.5f * baseline > h) {
                base!!.setPosition(delta, 0f)
                setBaseline(baseline)
                getSize().y = Math.max(base!!.getSize().y, arg.getSize().y - h + 0.5f * baseline)
            } else {
                base!!.setPosition(delta, h - 0.5f * baseline)
                setBaseline(baseline + h - 0.5f * baseline)
                getSize().y = Math.max(base!!.getSize().y + h - 0.5f * baseline, arg.getSize().y)
            }
            val dx = 2f * delta + w1 + lw
            arg.setPosition(dx, 0f)
            getSize().x = dx + arg.getSize().x
        } else {
            // Without a script the width is the base plus the label room on both sides.
            base!!.setPosition(delta, 0f)
            setBaseline(baseline)
            getSize().x = delta * 2f + w1
            getSize().y = base!!.getSize().y
        }
    }

    fun isGroupVisible(): Boolean {
        if (getGroup() == null) return false
        // The cast throws if the group is not a GroupNode2.
        return (getGroup() as GroupNode2).isRightAbsorbable()
    }

    override fun drawContent(canvas: Canvas, c: String?) {
        val obj1 = base!!
        drawChild(canvas, obj1, c)
        // c1 is the formatted style used for the labels and the script, while the base keeps the
        // incoming c.
        val c1 = formatLabel(c, isSelected(true), hasLabels && getGroup()!!.isLinkedWin(), isEnabled())
        if (hasLabels) {
            updateLabels(c1)
            // Labels are centred vertically on the base element, on both of its sides
            val dy = obj1.getPosition().y + (obj1.getSize().y - upperLabel!!.getTotalHeight()) / 2
            upperLabel!!.render(canvas, 0.0f, dy)
            val lx = obj1.getPosition().x + obj1.getSize().x
            // The second label starts at the base's right edge, and the first at the box's left
            // edge.
            lowerLabel!!.render(canvas, lx, dy)
        }
        script?.let { drawChild(canvas, it, c1) }
    }

    /**
     * layout calls this without a style and drawContent with the formatted one; obtainLabel
     * receives the previous label and the base.
     */
    private fun updateLabels(params: String = "") {
        upperLabel = obtainLabel(upperLabel, "", base, params)
        lowerLabel = obtainLabel(lowerLabel, "", base, params)
    }

}
