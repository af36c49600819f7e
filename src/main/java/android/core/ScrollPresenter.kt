/*
 * Lays out a row made of a primary text, an optional attached node and a secondary text, then
 * draws that row and routes presses and hits to it. layout sizes and places every part and records
 * tailX, where the secondary text starts; drawContent and onPress both rely on those values. The
 * two text layouts are built lazily by the getOrBuild methods and cached. Setting a text or
 * running layout clears the cache, so the next get rebuilds it.
 */
package android.core

import android.graphics.Canvas
import android.graphics.PointF

class ScrollPresenter(renderStyle: RenderStyle) : LayoutNode(renderStyle) {
    private var primaryText: String? = null
    private var secondaryText: String? = null
    /**
     * These flags do not clear the cached layout; they take effect through setColorByName on the
     * next getOrBuild call.
     */
    private var hidePrimary = false
    private var hideSecondary = false
    /**
     * labelScale and gap are multiples of a space's width and only take effect at the next layout.
     */
    private var labelScale = 1f
    private var gap = 1f
    private var primaryAction = Operator.NONE
    private var secondaryAction = Operator.NONE
    private var primaryLayout: RichTextLayout? = null
    private var secondaryLayout: RichTextLayout? = null
    private var attachedNode: LayoutNode? = null
    /**
     * x offset where the secondary text is drawn and where its press area begins.
     */
    private var tailX = 0f
    private var primaryWidth = 0f

    fun setGap(gap: Float) {
        this.gap = gap
    }

    /**
     * Returns null when no secondary text is set. The first call builds a layout sized from the
     * current textPaint; later calls reuse that layout and only pass the slot to setColorByName.
     */
    fun getOrBuildSecondary(s: String?): RichTextLayout? {
        if (secondaryText == null) return null
        val slot = if (hideSecondary) "" else s
        var l = secondaryLayout
        if (l == null) {
            val style = getTextStyle()
            val paint = textPaint
            val ts = paint!!.textSize.toInt()
            l = RichTextLayout(owner!!.layoutMode, secondaryText, style!!.text, style.text, style.text, ts, slot, null, 0)
            secondaryLayout = l
            l.setFilled(true)
        } else l.setColorByName(slot)
        return l
    }

    fun getOrBuildPrimary(s: String?): RichTextLayout? {
        if (primaryText == null) return null
        val slot = if (hidePrimary) "" else s
        var l = primaryLayout
        if (l == null) {
            val style = getTextStyle()
            val paint = textPaint
            val ts = paint!!.textSize.toInt()
            l = RichTextLayout(owner!!.layoutMode, primaryText, style!!.text, style.text, style.text, ts, slot, null, 0)
            primaryLayout = l
            l.setFilled(true)
        } else l.setColorByName(slot)
        return l
    }

    fun setPrimaryText(s: String?) {
        primaryText = s
        primaryLayout = null
    }

    fun getPrimaryText(): String? {
        return primaryText
    }

    fun setSecondaryText(s: String?) {
        secondaryText = s
        secondaryLayout = null
    }

    fun getSecondaryText(): String? {
        return secondaryText
    }

    fun setHidePrimary(hide: Boolean) {
        hidePrimary = hide
    }

    fun setHideSecondary(hide: Boolean) {
        hideSecondary = hide
    }

    fun setLabelScale(labelScale: Float) {
        this.labelScale = labelScale
    }

    fun setPrimaryAction(action: Operator) {
        primaryAction = action
    }

    fun setSecondaryAction(action: Operator) {
        secondaryAction = action
    }

    /**
     * Clears the previous node's parent before linking the new one, so only one node points back
     * to this presenter.
     */
    fun attachChild(node: LayoutNode?) {
        attachedNode?.parent = null
        attachedNode = node
        node?.parent = this
    }

    fun getAttachedNode(): LayoutNode? {
        return attachedNode
    }

    /** The box the texts stand beside ([getAttachedNode]). */
    val innerPresenter: LayoutNode? get() = attachedNode

    /**
     * x is the midpoint between tailX and the right edge. secondaryLayout must already exist, from
     * layout or drawing, or the !! throws.
     */
    fun getSecondaryAnchor(): PointF {
        return PointF(tailX + (size.x - tailX) / 2f, baseline - secondaryLayout!!.firstLineAscent + (secondaryLayout!!.firstLineAscent + secondaryLayout!!.firstLineWidth) / 2f)
    }

    override fun drawContent(canvas: Canvas, s: String?) {
        val modified = formatLabel(s, isSelected(true), false, enabled)
        val prim = getOrBuildPrimary(modified)
        // Each text is offset so that the first line's ascent sits on the shared baseline.
        prim?.render(canvas, 0f, baseline - prim.firstLineAscent)

        val sec = getOrBuildSecondary(modified)
        sec?.render(canvas, tailX, baseline - sec.firstLineAscent)

        attachedNode?.let {
            // save and restore keep the translation from reaching later drawing.
            canvas.save()
            canvas.translate(it.position.x, it.position.y)
            drawNode(canvas, it, s)
            canvas.restore()
        }
    }

    override fun layout() {
        updatePaint()
        // Clears the cached layouts so they are rebuilt with the paint that updatePaint just set.
        primaryLayout = null
        secondaryLayout = null

        val attached = attachedNode
        // The attached node is scaled and laid out first, because its size and baseline decide
        // this row's geometry.
        attached?.scale = scale
        attached?.layout()
        val primaryOffset = textPaint!!.measureText(" ") * labelScale
        val gapWidth = textPaint!!.measureText(" ") * gap

        val foreground = getOrBuildPrimary(null)
        // The primary block is the text width plus the labelScale spacing after it. Example: with
        // a 10 px space, labelScale 1, gap 1, primary 40, attached 50 and secondary 30,
        // primaryBlock is 50, secondaryBlock is 40, the node sits at 50, size.x is 140 and tailX
        // is 110.
        val primaryBlock = if (foreground != null) {
            foreground.layoutText()
            primaryWidth = foreground.contentWidth
            primaryOffset + primaryWidth
        } else {
            primaryWidth = 0f
            0f
        }

        val background = getOrBuildSecondary(null)
        val secondaryBlock = if (background != null) {
            background.layoutText()
            val avail = if (attached != null) gapWidth else 0f
            background.contentWidth + avail
        } else 0f

        if (attached != null) {
            attached.setPosition(primaryBlock, 0f)
            val afterAttached = primaryBlock + attached.size.x
            size.x = afterAttached + secondaryBlock
            size.y = attached.size.y
            baseline = attached.baseline
            tailX = afterAttached + gapWidth
        } else {
            size.x = primaryBlock + secondaryBlock
            // Without an attached node, the height and baseline come from the paint's ascent and
            // descent.
            baseline = -textPaint!!.ascent()
            size.y = baseline + textPaint!!.descent()
            tailX = primaryBlock + gapWidth
        }
    }

    /**
     * Only the attached node can be hit, using coordinates relative to its position; without it
     * the result is null.
     */
    override fun hitTest(extra: PointF, checkOwner: Boolean, ignorePerforation: Boolean): CursorPointer? {
        val attached = attachedNode
        if (attached != null) {
            val local = PointF(extra.x - attached.position.x, extra.y - attached.position.y)
            return attached.hitTest(local, checkOwner, ignorePerforation)
        }
        return null
    }

    override fun onPress(point: PointF, controller: ControllerApi): Boolean {
        // ascent() is negative, so this is baseline minus twice the text's ascent height; presses
        // above it skip both text actions.
        val paddingTop = baseline - -textPaint!!.ascent() * 2f

        if (primaryLayout != null && primaryAction != Operator.NONE && point.x < primaryWidth && point.y >= paddingTop) {
            controller.applyStateLabel(primaryAction, null)
            return true
        }

        if (secondaryLayout != null && secondaryAction != Operator.NONE && point.x >= tailX && point.y >= paddingTop) {
            controller.applyStateLabel(secondaryAction, null)
            return true
        }

        // Primary is checked first, then secondary; after that an attached node gets the press and
        // its result is returned even if false, so super runs only when no node is attached.
        attachedNode?.let {
            val local = PointF(point.x - it.position.x, point.y - it.position.y)
            return it.onPress(local, controller)
        }

        return super.onPress(point, controller)
    }

    companion object {
        val defaults: ParserDefaults = ParserDefaults()
    }
}
