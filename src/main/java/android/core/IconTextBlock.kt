/*
 * Draws an optional icon element to the left of its children. layout scales and measures the icon,
 * shifts the children by the icon width plus a gap, then positions the icon. drawContent
 * translates the canvas to the icon position to draw it. hitTest sends points inside the icon's
 * zone to the icon in its own coordinates. setIcon keeps the icon's parent link pointing at this
 * block.
 */
package android.core

import android.graphics.Canvas
import android.graphics.PointF

class IconTextBlock(style: RenderStyle) : BranchNode(style) {
    private var icon: DocElement? = null

    companion object {}

    override val spacing: Float
        get() = 0.0f

    /**
     * The same state-formatted label goes to the children and to the icon; save and restore keep
     * the translation from leaking into later drawing.
     */
    override fun drawContent(canvas: Canvas, label: String?) {
        val formattedLabel = this.formatLabel(label, this.isSelected(false), false, this.isEnabled())
        super.drawContent(canvas, formattedLabel)
        if (this.icon != null) {
            canvas.save()
            canvas.translate(this.icon!!.getPosition().x, this.icon!!.getPosition().y)
            this.drawNode(canvas, this.icon!!, formattedLabel)
            canvas.restore()
        }
    }

    /**
     * updatePaint runs first because getChildOffset reads textPaint; the icon is scaled and laid
     * out before its size is read, and children start after icon width plus gap, or at 0 without
     * an icon.
     */
    override fun layout() {
        this.updatePaint()
        val width = if (this.icon != null) {
            this.icon!!.setScale(this.scale)
            this.icon!!.layout()
            this.icon!!.getSize().x + this.getChildOffset()
        } else {
            0.0f
        }
        this.layoutChildren(width)
        if (this.icon != null) {
            // Paint.ascent() is negative, so y is baseline plus ascent: baseline 20 and ascent −15
            // place the icon at 5.
            this.icon!!.setPosition(0.0f, this.baseline - -this.textPaint!!.ascent())
        }
    }

    /**
     * The gap is 0.8 of a space's width, scaled by this.scale only in DEFAULT layout mode; a 10 px
     * space at scale 1.5 gives 12.
     */
    private fun getChildOffset(): Float {
        val scale = if (this.owner.layoutMode !== Theme.DEFAULT) {
            1.0f
        } else {
            this.scale
        }
        return 0.8f * this.textPaint!!.measureText(" ") * scale
    }

    /**
     * Points beyond the width, widened by the corner radius in pixels on each side, miss unless
     * ignoreBounds. Points left of icon width plus half the gap go to the icon, shifted into its
     * coordinates.
     */
    override fun hitTest(point: PointF, ignoreBounds: Boolean, nested: Boolean): CursorPointer? {
        val px = ScreenUtils.getInstance().dpToPx(AppConstants.getCornerRadius())
        if (ignoreBounds || !(point.x < -px || point.x > this.size.x + px)) {
            if (this.icon != null && point.x < this.icon!!.getSize().x + this.getChildOffset() / 2) {
                return this.icon!!.hitTest(PointF(point.x - this.icon!!.getPosition().x, point.y - this.icon!!.getPosition().y), ignoreBounds, nested)
            }
            return super.hitTest(point, ignoreBounds, nested)
        } else {
            return null
        }
    }

    /**
     * The old icon is detached before the new one is attached, so only the current icon names this
     * block as parent.
     */
    fun setIcon(newIcon: DocElement?) {
        if (this.icon != null) {
            this.icon!!.setParent(null)
        }
        this.icon = newIcon
        if (newIcon != null) {
            newIcon.setParent(this)
        }
    }

    fun getIcon(): DocElement? = this.icon

    override fun shouldWrapText(): Boolean = true
}
