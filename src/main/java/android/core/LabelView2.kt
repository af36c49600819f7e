/*
 * Draws a single label whose text and operator kind live in a lazily created LayoutParams. setText
 * or setMode must run before layout or drawContent, because both dereference it with !!.
 */
package android.core

import android.graphics.Canvas

/**
 * Element that draws a single text label.
 */
class LabelView2(style: RenderStyle) : DocElement(style) {

    @JvmField
    var layout: LayoutParams? = null

    fun setText(s: String?) {
        // Both setters create the parameters on first use and reset the anchor to null after
        // changing them.
        if (layout == null) layout = LayoutParams(this)
        layout!!.setLabel(s)
        layout!!.setAnchor(null)
    }

    /**
     * The baseline sits at the ascent, so the height is ascent plus descent. The horizontal size
     * comes from measureHeight on the parameters.
     */
    override fun layout() {
        updatePaint()
        val base = getAscent()
        setBaseline(base)
        val fm = layout!!
        fm.setEnd(0f)
        fm.setStart(getBaseline())
        getSize().x = measureHeight(fm)
        getSize().y = getBaseline() + getDescent()
    }

    fun getMode(): Operator {
        // With no parameters the mode reads as Operator.i; with parameters present, a null kind
        // throws.
        val current = layout ?: return Operator.i
        return current.getKind()!!
    }

    fun setMode(mode: Operator) {
        if (layout == null) layout = LayoutParams(this)
        layout!!.setKind(mode)
        layout!!.setAnchor(null)
    }

    override fun drawContent(canvas: Canvas, s: String?) {
        val prefixed = formatLabel(s, isSelected(true), false, isEnabled())
        drawLabel(canvas, layout!!, prefixed)
    }
}
