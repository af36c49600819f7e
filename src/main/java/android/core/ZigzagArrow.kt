/*
 * Lays out and draws a row with a main child and an optional leading child. The leading child is
 * scaled to 0.75 and placed at the left, with the main child to its right. drawContent strokes a
 * four-segment zigzag that ends in a horizontal bar running across the top to the full width. The
 * highlighted flag records whether index 0 holds the leading child, so attachChild and
 * setHighlight keep the main child at the last index, while the child getters decide by childCount
 * alone. layout must run before drawContent, which reads the positions, sizes and baseline that
 * layout sets.
 */
package android.core

import android.graphics.Canvas
import java.io.Serializable

/**
 * Ломаный знак с горизонтальной чертой над основным дочерним элементом;
 * необязательный первый дочерний элемент рисуется слева в масштабе 0.75.
 */
class ZigzagArrow(style: RenderStyle) : MathRow(style), Serializable {
    /**
     * True while child 0 is the optional leading element, which pushes the main child to index 1.
     */
    private var highlighted: Boolean = false

    /**
     * Both branches call getChildY, so layout needs a main child; without one the assertion in
     * getChildY fails.
     */
    override fun layout() {
        updatePaint()
        var sx: Float
        var sy: Float

        val indent = this.indent
        // The gap between the two children is 2.7 space widths.
        val gap = getTextPaint()!!.measureText(" ") * 2.7f

        val above = this.trailingChild
        if (above != null) {
            above.setScale(getScale())
            above.layout()
            sy = above.baseline
            // Without a main child, the baseline falls back to the text ascent and the width to 0.
            sx = above.size.x
        } else {
            sy = -getTextPaint()!!.ascent()
            sx = 0f
        }

        val below = this.leadingChild

        if (below != null) {
            below.setScale(getScale() * 0.75f)
            below.layout()

            val belowSize = below.size
            val belowB = below.baseline

            // Target baseline for the leading child: the indent plus 40% of the main child's
            // height.
            val candidateY = indent + this.getChildY() * 0.4f

            // Worked case: an indent of 6 and a main height of 50 give a target of 26. A leading
            // baseline of 20 moves the leading child down to y = 6 and leaves the main child at
            // the indent. A leading baseline of 30 instead pushes the main child and the baseline
            // down by 4, to y = 10 and a height of 60.
            if (candidateY > belowB) {
                below.setPosition(0f, candidateY - belowB)

                above?.setPosition(belowSize.x + gap, indent)

                setBaseline(sy + indent)
                size.y = this.getChildY() + indent
            } else {
                below.setPosition(0f, 0f)
                above?.setPosition(belowSize.x + gap, belowB - candidateY + indent)

                setBaseline(sy + belowB - candidateY + indent)
                size.y = this.getChildY() + belowB - candidateY + indent
            }

            // A tail of 10% of the height is added to the width so the bar reaches past the
            // content.
            val spacing = size.y * 0.1f

            size.x = sx + gap + below.size.x + spacing
        } else {
            above?.setPosition(gap, indent)

            setBaseline(sy + indent)
            size.y = this.getChildY() + indent

            val spacing = size.y * 0.1f
            size.x = sx + gap + spacing
        }
    }

    /**
     * The leading child is drawn first and the main child last, each translated to the position
     * set by layout.
     */
    override fun drawContent(canvas: Canvas, s: String?) {
        updatePaint()
        val format = formatLabel(s, isSelected(true), false, isEnabled())

        val paint = getTextPaint()!!
        val p = tintPaint(paint, format)

        var lowerKid = leadingChild
        if (lowerKid != null) {
            canvas.save()
            canvas.translate(lowerKid.position.x, lowerKid.position.y)
            lowerKid.drawContent(canvas, format)
            canvas.restore()
        }
        val upperKid = this.trailingChild

        val center = this.getChildY()
        // This local unit is a tenth of a space width and hides the 0.6-space indent property
        // inside this method.
        val indent = getTextPaint()!!.measureText(" ") / 10

        var ex = 0f
        if (lowerKid != null) {
            // The zigzag starts 3 units left of the leading child's right edge, or at x = 0 when
            // there is no leading child.
            ex = lowerKid.size.x - 3 * indent
        }
        // The start height is the midpoint of the main child's height, offset by the main child's
        // y position.
        val startY = center * 0.5f + (upperKid?.position?.y ?: 0f)

        val thickness: Float = this.getFontSize() * 0.9f

        p.setStrokeWidth(thickness)
        // First a short stroke rising 2 units over 5 units, at 0.9 times the font size.
        canvas.drawLine(ex, startY, ex + (5f * indent), startY - 2f * indent, p)

        // Then a double-width stroke falling to two thirds of the way from the baseline to the
        // bottom.
        p.setStrokeWidth(2 * thickness)
        canvas.drawLine(
            ex + (5f * indent),
            startY - 2f * indent,
            ex + (12f * indent),
            baseline + ((size.y - baseline) / 3) * 2,
            p
        )

        // Then a stroke rising to y = 2 × thickness, since 1.5t + t/2 = 2t; a thickness of 2 puts
        // the bar at y = 4.
        p.setStrokeWidth(thickness)
        canvas.drawLine(
            ex + (12f * indent),
            baseline + ((size.y - baseline) / 3) * 2,
            ex + (22f * indent),
            (1.5f * thickness) + (thickness / 2),
            p
        )
        // Finally the horizontal bar at that height, out to the full width set by layout.
        canvas.drawLine(
            ex + (22f * indent),
            (1.5f * thickness) + (thickness / 2),
            size.x,
            (1.5f * thickness) + (thickness / 2),
            p
        )

        if (upperKid != null) {
            canvas.save()
            canvas.translate(upperKid.position.x, upperKid.position.y)
            drawNode(canvas, upperKid, format)
            canvas.restore()
        }
    }

    /**
     * Устанавливает основной дочерний элемент; его индекс зависит от того,
     * задан ли необязательный первый элемент ([highlighted]).
     */
    fun attachChild(c: DocElement) {
        // The main child sits at index 1 when a leading child occupies index 0.
        val idx = if (this.highlighted) 1 else 0


        // An existing child at that slot is detached before it is replaced; otherwise the new
        // child is inserted there.
        if (childCount > idx) {
            if (getChild(idx) != null) getChild(idx)!!.setParent(null)
            setChild(idx, c)
        } else {
            addChild(idx, c)
        }


        c.setParent(this)
    }

    /**
     * Устанавливает или снимает необязательный первый дочерний элемент.
     */
    fun setHighlight(c: DocElement?) {
        // Clearing removes child 0 only when the flag says it is the leading child.
        if (c == null) {
            if (this.highlighted) removeChild(0)
            this.highlighted = false
            return
        } else {
            // When a leading child already exists it is replaced in place. Otherwise the new one
            // is inserted at 0, which shifts the main child to index 1.
            if (this.highlighted) {
                getChild(0)!!.setParent(null)
                setChild(0, c)
            } else {
                addChild(0, c)
            }
        }

        c.setParent(this)
        this.highlighted = true
    }

    /**
     * Отступ: 0.6 ширины пробела.
     */
    private val indent: Float
        get() = getTextPaint()!!.measureText(" ") * 0.6f

    /**
     * Возвращает основной дочерний элемент (последний из детей).
     */
    private val trailingChild: DocElement?
        get() {
            // With exactly one child, that child is taken as the main one whatever the flag says.
            // More than two children gives null.
            if (childCount == 1) return getChild(0)
            else if (childCount == 2) return getChild(1)

            return null
        }

    /**
     * Возвращает необязательный первый дочерний элемент, если имеется, иначе `null`.
     */
    private val leadingChild: DocElement?
        get() {
            // Only a two-child row has a leading child.
            if (childCount != 2) return null

            return getChild(0)
        }

    /**
     * Высота основного дочернего элемента.
     */
    private fun getChildY(): Float {
        // Fails when there is no main child, so callers must ensure one is attached.
        Preconditions.checkPlain(this.trailingChild != null)
        return this.trailingChild!!.size.y
    }

    companion object
}
