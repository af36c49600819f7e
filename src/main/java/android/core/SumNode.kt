/*
 * Lays out and draws a composite element. A symbol string sits over a row that holds a scaled-down
 * upper part, a small index text and a scaled-down base part; a full-size lower element follows on
 * the right, optionally framed by two labels. layout must run before drawContent and hitTest,
 * because it sets width, gap, baseline and every child position they read. group must be a
 * GroupNode2, and upper, lower and base must all be set.
 */
package android.core

import android.graphics.Canvas
import android.graphics.PointF

class SumNode(style: RenderStyle) : DocElement(style) {
    /**
     * Each child setter detaches the previous element before parenting the new one, so a replaced
     * child no longer points here.
     */
    var upper: DocElement? = null
        set(newUpper) {
            this.upper?.setParent(null)
            field = newUpper
            newUpper?.setParent(this)
        }

    internal var height: Float = 0.toFloat()
    var lower: DocElement? = null
        set(newLower) {
            this.lower?.setParent(null)
            field = newLower
            newLower?.setParent(this)
        }
    /**
     * This is the width reserved for upperLabel before lower. It stays 0 unless layout finds
     * paMode on, and that same condition enables label drawing.
     */
    private var gap: Float = 0f
    private var indexText: RichTextLayout? = null
    var base: DocElement? = null
        set(newBase) {
            this.base?.setParent(null)
            field = newBase
            newBase?.setParent(this)
        }

    private val isUpperAllowed: Boolean
        get() = group!!.isDeadEnd && group!!.nodeType == ErrorCode2.UPPER_BOUND

    private val isGroupVisible: Boolean
        get() = group!!.isDeadEnd

    private var upperLabel: RichTextLayout? = null
    private var lowerLabel: RichTextLayout? = null
    private var width: Float = 0.0f

    private val isLowerAllowed: Boolean
        get() = group!!.isDeadEnd && group!!.nodeType == ErrorCode2.LOWER_BOUND

    private fun updateIndexText() {
        val base = paint!!
        // Index text uses 60% of the paint's text size, so 20 px gives 12 px. The layout is built
        // once and only resized afterwards.
        val scaledSize = base.getTextSize() * 0.6f
        if (this.indexText == null) {
            this.indexText = RichTextLayout(owner.layoutMode!!, "", scaledSize, "", null, 0)
        } else {
            this.indexText!!.setBaseTextSize(scaledSize)
        }
    }

    override fun hitTest(point: PointF, allowOutside: Boolean, deep: Boolean): Answer? {
        val minHeight: Float
        val minX: Float
        val dm = DensityScaler.instance
        val c = AppConstants
        val latexPadding = dm.dpToPx(c.getCornerRadius())


        // Unless allowOutside is set, points lying further left or right of the element than the
        // dp-based padding are rejected.
        if (allowOutside || point.x >= (-latexPadding) && point.x <= size.x + latexPadding) {
            // At or below base's top, the region runs from minus infinity to width plus padding.
            // Above it, the region starts at a dp offset and ends at width.
            if (point.y >= base!!.position.y) {
                minHeight = width + dm.dpToPx(c.getCornerRadius())
                minX = Float.NEGATIVE_INFINITY
            } else {
                minX = dm.dpToPx(c.getOverlayAlpha())
                minHeight = width
            }

            if (point.x > minX && point.x <= minHeight) {
                // The split point lies midway between base's left edge and upper's right edge. The
                // point is then translated into the chosen child's coordinates.
                val centerX = (base!!.position.x + upper!!.position.x + upper!!.size.x) / 2
                return if (point.x < centerX) {
                    // Hit is to the left of the center: delegate to the upper child
                    val pt = PointF(point.x - upper!!.position.x, point.y - upper!!.position.y)
                    upper!!.hitTest(pt, allowOutside, deep)
                } else {
                    val pt = PointF(point.x - base!!.position.x, point.y - base!!.position.y)
                    base!!.hitTest(pt, allowOutside, deep)
                }
            } else if (point.x > width && point.x < lower!!.position.x + lower!!.size.x) {
                val pt = PointF(point.x - lower!!.position.x, point.y - lower!!.position.y)
                return lower!!.hitTest(pt, allowOutside, deep)
            } else {
                return super.hitTest(point, allowOutside, deep)
            }
        } else {
            return null
        }
    }

    private fun updateLabels(regionStr: String = "") {
        this.upperLabel = obtainLabel(this.upperLabel, "", this.lower, regionStr)
        this.lowerLabel = obtainLabel(this.lowerLabel, "", this.lower, regionStr)
    }

    private val symbol: String
        get() = LocaleText.instance.format2("")

    override fun layout() {
        updatePaint()
        updateIndexText()

        val paModeStatus = (group as GroupNode2).checkPaMode()
        // Lower keeps full scale while base and upper shrink to 70%. All three are laid out before
        // their sizes are read.
        lower!!.scale = scale
        lower!!.layout()
        base!!.scale = scale * 0.7f
        base!!.layout()
        upper!!.scale = scale * 0.7f
        upper!!.layout()

        width = 0f
        height = 0f


        val baseWidth = base!!.size.x
        gap = 0f
        if (paModeStatus) {
            updateLabels()
            upperLabel!!.layoutText()
            lowerLabel!!.layoutText()
            gap = upperLabel!!.contentWidth
        }

        val upperWidth = upper!!.size.x
        indexText!!.layoutText()
        val indexWidth = indexText!!.contentWidth
        var upperTotalWidth = upperWidth + indexWidth
        val measuredWidth = upperTotalWidth + baseWidth

        val spaceW = measureSpaceScaled(paint!!, 0.1f)
        val sym = symbol
        val symbolWidth = paint!!.measureText(sym)
        val symbolHeight = -paint!!.ascent() + paint!!.descent()
        val paddingY = -0.1f * symbolHeight

        // Width is the wider of the symbol and the row. For example, upper 20, index 6 and base 30
        // give 56; a 70-wide symbol then makes width 70, and the row is shifted right by 7 to
        // center it.
        this.width = Math.max(measuredWidth, symbolWidth)
        // Since paddingY is -10% of symbol height, height equals base height plus 90% of the
        // symbol height. Base 10 and symbol 20 give 28.
        this.height = base!!.size.y + paddingY + symbolHeight + 0f

        val baseCenterDx = if (measuredWidth < this.width) (this.width - measuredWidth) / 2 else 0f
        upperTotalWidth += baseCenterDx
        val baseCenterDy = paddingY
        val symbolBaseline = 0f - paint!!.ascent()
        val lowerX = this.width + spaceW + gap
        val lowerLabelHeight = symbolBaseline

        // Baseline takes the larger of the symbol baseline and lower's baseline. If the symbol's
        // is larger, lower is pushed down so the two baselines match.
        if (lowerLabelHeight > lower!!.baseline) {
            baseline = lowerLabelHeight
            lower!!.setPosition(lowerX, baseline - lower!!.baseline)
            size.y = lowerLabelHeight
        } else {
            baseline = lower!!.baseline
            lower!!.setPosition(lowerX, 0f)
            size.y = lower!!.baseline
        }
        // This adds whichever reaches further below the baseline: the rest of the symbol block or
        // lower's descent.
        size.y += Math.max(height - lowerLabelHeight, lower!!.size.y - lower!!.baseline)
        size.x = lowerX + lower!!.size.x + this.gap

        // Base sits just under the symbol's descent, raised by the 10% padding, and upper is
        // shifted so its baseline matches base's.
        val baseY = baseline + paint!!.descent() + baseCenterDy
        base!!.setPosition(upperTotalWidth, baseY)
        upper!!.setPosition(baseCenterDx, baseY + base!!.baseline - upper!!.baseline)
    }

    override fun drawContent(canvas: Canvas, l: String?) {
        val cursorAt = isSelected(false)

        // Each formatLabel call starts from the previous fmt, so the formats chain; lower's call
        // passes false for the highlight.
        var fmt = formatLabel(l, false, false, isEnabled)
        paint!!.setColor(resolveColor(fmt))

        fmt = formatLabel(fmt, isGroupVisible && cursorAt, false, isEnabled)
        val sym = symbol
        val symbolWidth = paint!!.measureText(sym)
        canvas.drawText(sym, (width - symbolWidth) / 2, baseline, paint!!)

        fmt = formatLabel(fmt, isLowerAllowed && cursorAt, false, isEnabled)
        drawChild(canvas, upper!!, fmt)

        // The index text is drawn just after upper, with its first-line ascent subtracted so it
        // sits on upper's baseline.
        indexText!!.render(canvas, upper!!.position.x + upper!!.size.x,
                upper!!.position.y + upper!!.baseline - indexText!!.firstLineAscent)

        val baseFmt = formatLabel(fmt, isUpperAllowed && cursorAt, false, isEnabled)
        drawChild(canvas, base!!, baseFmt)

        val lowerLbl = formatLabel(fmt, false, false, isEnabled)
        drawChild(canvas, lower!!, lowerLbl)

        // Labels are drawn only when layout reserved a gap. upperLabel goes in the gap left of
        // lower and lowerLabel after lower's right edge, both centered on lower's height.
        if (gap > 0) {
            val lastColored = lower!!.group!!.isLinkedWin || group!!.isFlagged && group!!.status == 1
            val labelFmt = formatLabel(fmt, isSelected(true), lastColored, isEnabled)
            updateLabels(labelFmt)
            upperLabel!!.render(canvas, lower!!.position.x - gap, lower!!.position.y + (lower!!.size.y - upperLabel!!.totalHeight) / 2)
            lowerLabel!!.render(canvas, lower!!.position.x + lower!!.size.x, lower!!.position.y + (lower!!.size.y - lowerLabel!!.totalHeight) / 2)
        }
    }

    companion object
}
