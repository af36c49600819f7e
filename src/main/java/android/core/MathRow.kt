/*
 * MathRow lays out and draws a horizontal row of child elements between a start marker and an end
 * marker, with separator text between neighbours. layout() must run before drawContent(), because
 * it sizes the children, aligns them on a shared baseline, sets each child's position and records
 * markerOffset, which drawing then reuses. Both passes leave out the final child when
 * isGroupVisible() returns true, so their counts agree. Mode and label live in a LayoutParams that
 * is created on first use and kept in settings, and setChild and addChild set each new child's
 * parent to this row.
 */
package android.core

import android.graphics.Canvas
import android.graphics.RectF
import kotlin.math.max

/**
 * Compound expression with a mode.
 * Draws separators between children.
 */
open class MathRow(renderStyle: RenderStyle) : DocElement(renderStyle) {
    private var startMarker: RichTextLayout? = null
    /**
     * X position where the start marker is drawn; layout sets it to the label width measured from
     * settings.
     */
    private var markerOffset: Float = 0.toFloat()
    private var endMarker: RichTextLayout? = null

    /**
     * Slots may be null: a null slot takes no width and draws nothing, but the separator after it
     * is still counted.
     */
    private val children: MutableList<DocElement?>

    private var settings: LayoutParams? = null

    init {
        children = ArrayList()
    }

    /** Sets the label text and clears the anchor. */
    fun applyText(s: String?) {
        if (settings == null)
            settings = LayoutParams(this)

        settings!!.setLabel(s)
        settings!!.setAnchor(null)
    }

    override fun getBounds(): RectF? {
        if (textPaint == null)
            updatePaint()

        // Status 1 gives a rectangle one space wide just past the right edge, offset by
        // offsetFactor spaces; status 0 mirrors it to the left of x=0; any other status gives
        // null. Example: with w=10, size.x=100 and offsetFactor 0.5, status 1 gives left 105 and
        // right 115.
        when (group!!.status) {
            1 -> {
                val w = measureSpace(textPaint!!)
                return RectF(size.x + SpaceMetrics.offsetFactor * w,
                        0f, size.x + (1 + SpaceMetrics.offsetFactor) * w, size.y)
            }
            0 -> {
                val w = measureSpace(textPaint!!)
                return RectF((-1 - SpaceMetrics.offsetFactor) * w,
                        0f, -SpaceMetrics.offsetFactor * w, size.y)
            }
        }
        return null
    }

    /** @return the separator drawn after the child at [i] */
    fun getSeparator(i: Int): String {
        if (getMode() === Operator.PAIRED && (i == 1 || i == 3))
            return ""
        else return ""
    }

    /**
     * Uses the tallest non-null child as the template so both markers fit it; ties keep the first
     * one because the comparison is strict, and with no non-null child the template stays null.
     */
    private fun layoutMarkers(s: String? = "") {
        var maxHeight = 0f
        var template: DocElement? = null
        for (c in children) {
            if (c != null && c.size.y > maxHeight) {
                maxHeight = c.size.y
                template = c
            }
        }
        startMarker = obtainLabel(startMarker, "", template, s)
        endMarker = obtainLabel(endMarker, "", template, s)
    }

    /**
     * The index must already exist; the old child's parent is cleared before the slot is replaced.
     */
    fun setChild(i: Int, child: DocElement?) {
        if (children[i] != null)
            children[i]!!.parent = null
        children[i] = child
        if (child != null)
            child.parent = this
    }

    /** Returns true when the last child is left out of layout and drawing. */
    fun isGroupVisible(): Boolean {
        if (!getMode().supportsTrailing())
            return false

        // An unmarked, unlinked group hides a trailing ExpressionLabelView; otherwise the last
        // child is hidden only when the TRAILING state is exactly false, so a null state keeps it
        // shown.
        if (!group!!.marked && !group!!.isLinkedWin
                && children.size > 0 && children[children.size - 1] is ExpressionLabelView)
            return true
        else
            return SelectionUtil.stateFor(group!!, Kind.TRAILING) == false
    }

    override fun describeText(params: LayoutParams, closed: Boolean): String {
        val sb = StringBuilder(super.describeText(params, closed))
        sb.append("")
        return sb.toString()
    }

    fun removeChild(i: Int) {
        // Later children shift down by one index.
        children.removeAt(i)
    }

    /** Sets the mode and clears the anchor. */
    fun setMode(mode: Operator?) {
        if (settings == null)
            settings = LayoutParams(this)

        settings!!.setKind(mode)
        settings!!.setAnchor(null)
    }

    fun getChild(i: Int): DocElement? {
        return children[i]
    }

    fun getMode(): Operator {
        if (settings == null) return Operator.DEFAULT
        // Once settings exists, kind must be non-null or this throws.
        return settings!!.kind!!
    }

    fun getChildCount(): Int {
        return children.size
    }

    fun addChild(i: Int, child: DocElement?) {
        children.add(i, child)
        if (child != null)
            child.parent = this
    }

    override fun drawContent(canvas: Canvas, s: String?) {
        val g = group as RowGroup
        val selected = isSelected(true)
        val format = formatLabel(s, selected, false, isEnabled())
        // The marker format is derived from the child format, adding the linked-window flag.
        val markerFormat = formatLabel(format, isSelected(true), g.isLinkedWin, isEnabled())

        layoutMarkers(markerFormat)
        drawLabel(canvas, settings!!, markerFormat)
        startMarker!!.render(canvas, markerOffset, 0f)

        // w tracks the right edge of the last drawn child, so a separator after a null slot and
        // the end marker both sit at that edge.
        var w = 0f
        var limit = children.size
        if (isGroupVisible())
            limit--
        for (i in 0 until limit) {
            val c = children[i]
            if (c != null) {
                // save and restore keep each child's translation local to that child.
                canvas.save()
                canvas.translate(c.position.x, c.position.y)
                drawNode(canvas, c, format)
                canvas.restore()
                w = c.position.x + c.size.x
            }
            if (i < limit - 1)
                drawText(canvas, w, getSeparator(i), format)
        }

        if ((group as RowGroup).enabled)
            endMarker!!.render(canvas, w, 0f)
    }

    override fun layout() {
        updatePaint()
        size.x = 0f // do before marker layout
        size.y = 0f

        baseline = 0f // do before marker layout

        // count leaves out the hidden trailing child, matching drawContent.
        var count = children.size
        if (isGroupVisible())
            count--
        for (i in 0 until count) {
            val child = children[i]
            if (child != null) {
                child.setScale(scale)
                child.layout()
                baseline = max(baseline, child.baseline)
            }
        }
        // The baseline is at least ascent, so a row of short children still fits the paint's text.
        baseline = max(baseline, ascent)

        // setMode creates settings and also clears the anchor.
        if (settings == null) setMode(Operator.DEFAULT)
        settings!!.setEnd(0f)
        settings!!.setStart(baseline)

        size.x += measureHeight(settings!!)
        markerOffset = size.x

        // At least one child slot must be laid out.
        Preconditions.checkPlain(count > 0)
        layoutMarkers()
        startMarker!!.layoutText()
        endMarker!!.layoutText()
        size.x += startMarker!!.contentWidth

        // Example: a start offset of 12, children 20 and 30 wide and separator width 5 place the
        // children at x 12 and 37, leaving size.x at 67 before the end marker.
        for (i in 0 until count) {
            val w = measureText2(getSeparator(i))
            val c = children[i]
            if (c != null) {
                // The y offset puts the child's baseline on the row baseline.
                c.setPosition(size.x, baseline - c.baseline)
                size.x += c.size.x
                size.y = max(size.y, c.position.y + c.size.y)
            }
            if (i < count - 1)
                size.x += w
        }

        // do after children
        if ((group as RowGroup).enabled)
            size.x += endMarker!!.contentWidth

        size.y = max(size.y, baseline + descent)
    }

    companion object
}

/**
 * Exposes getChildCount() as a property.
 */
val MathRow.childCount: Int get() = getChildCount()
