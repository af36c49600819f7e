/*
 * Shape renderer that draws a horizontal separator line across a run of columns, optionally broken
 * by a centred text label with rounded pill ends. The constructor fills its settings table, and
 * the draw methods read from it by key and scale those values by the font and base sizes.
 * drawSelection and drawFooter both use drawRoundedEnds to paint circular caps around a
 * RichTextLayout before rendering it. layoutBounds returns fixed padding chosen from the layout
 * mode, direction and depth.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

abstract class TickedSeparatorRenderer(name: String?, id: String?, group: String?, primary: Int, secondary: Int, enabled: Boolean, visible: Boolean) :
    ShapeRenderer(name, id, group, primary, secondary, enabled, visible) {

    init {
        // initDefaults runs before the entries below, so these values are stored after whatever it
        // sets. put with a DisplayMode stores a value for that mode only, while putValue stores a
        // single value.
        initDefaults()
        putValue("", 0)
        putValue("", 2)
        putValue("", 5)
        putValue("", 2)
        putValue("", 2)
        putValue("", 6)
        putValue("", 2)
        put("", DisplayMode.SCALED, 4)
        putValue("", 0)
        putValue("", 55)
        put("", DisplayMode.MONO, 56)
        put("", DisplayMode.SCALED, 59)
        putValue("", 35)
        put("", DisplayMode.SCALED, 33)
        putValue("", 1)
        putValue("", 3)
        put("", DisplayMode.PLAIN, 2)
        put("", DisplayMode.SCALED, 2)
        putValue("", 0)
        put("", DisplayMode.PLAIN, 2)
        put("", DisplayMode.SCALED, 2)
        putValue("", 21)
        putValue("", 46)
        put("", DisplayMode.SCALED, 47)
        putValue("", 24)
        put("", DisplayMode.SCALED, 26)
        putValue("", 3)
        put("", DisplayMode.PLAIN, 2)
        put("", DisplayMode.SCALED, 2)
        putValue("", 0)
        put("", DisplayMode.PLAIN, 2)
        put("", DisplayMode.SCALED, 2)
        putValue("", 12.5f)
        put("", DisplayMode.SCALED, 11)
        putValue("", 18)
        putValue("", 12)
        putValue("", 0)
        putValue("", 0)
        // The last entries take sizes from ColorPalette and three fixed RGB colours.
        putValue("", ColorPalette.defaultSize)
        putValue("", ColorPalette.stepSize)
        putValue("", 0)
        putValue("", Color.rgb(96, 96, 96))
        putValue("", 0)
        putValue("", Color.rgb(148, 148, 148))
        putValue("", Color.rgb(0, 0, 128))
    }

    /**
     * May return null when the setting is absent.
     */
    override fun getExtraSpacing(): Int? = getInteger("")

    /**
     * Asserts the setting exists; a missing colour throws here.
     */
    override fun getTextColor(): Int = getInteger("")!!

    /**
     * A null or empty segment text is returned unchanged; anything else gets the sub1 and caps
     * markup prefix.
     */
    override fun getItemText(host: SegmentedTextView, segmentIndex: Int): String? {
        val rawSource = host.getSegmentText(segmentIndex)
        return if (rawSource == null || rawSource.isEmpty()) rawSource else "<sub1><caps>" + rawSource
    }

    override fun getLegendText(view: ScalableTextView?): String {
        val rawSource = super.getLegendText(view)
        // The matched prefix is 11 characters long, so substring(11) keeps the rest and the output
        // drops only the space before the arrow.
        return if (rawSource.startsWith("<sub1><u> \u25ba")) {
            "<sub1><u>\u25ba" + rawSource.substring(11)
        } else {
            rawSource
        }
    }

    /**
     * Centres the layout in the host; for example, a width of 200 and a content width of 80 give x
     * = 60. The pill background is drawn before the text so the text sits on top, and it is
     * skipped when the layout has no background paint.
     */
    override fun drawFooter(canvas: Canvas, host: ScalableTextView?) {
        val viewWidth = host!!.width
        val viewHeight = host.height
        val layout: RichTextLayout = layoutTextView(host)
        val newPieceX = (viewWidth - layout.contentWidth) / 2
        val newPieceY = (viewHeight - layout.firstLineAscent - layout.firstLineWidth) / 2f
        val overlayPaint = layout.backgroundPaint
        if (overlayPaint != null) {
            drawRoundedEnds(canvas, newPieceX, newPieceY, layout, overlayPaint)
        }
        layout.render(canvas, newPieceX, newPieceY)
    }

    /**
     * Draws the separator for columns startColumn through startColumn + columnSpan - 1. It draws
     * one line when there is no label, or two lines with the label between them.
     */
    override fun drawSelection(canvas: Canvas, host: SegmentedTextView?, segmentIndex: Int, startColumn: Int, columnSpan: Int) {
        val set = getInteger("")!!
        val totalWidth = host!!.width
        val viewHeight = host.height
        // Worked case: width 300 with defaultWeight 3 gives 100 per column. startColumn 1 and
        // columnSpan 2 then run the line from 100 to 300.
        val segmentWidth = totalWidth / host.defaultWeight
        val segmentStart = startColumn * segmentWidth
        val segmentEnd = segmentStart + segmentWidth * columnSpan
        val i = findFloat("", DisplayMode.PLAIN)!!
        val yResult = (i * getFontScale() / 2).toInt()
        // The line's right end is pulled in by half of the scaled PLAIN-mode float setting.
        val newX = segmentEnd - yResult
        val newPieceX = segmentStart
        val line = createPaint()
        line.color = set
        line.strokeWidth = 1 * getBaseSize()
        // The line sits at 55% of the view height rather than exactly in the middle.
        val newPieceY = viewHeight / 2f * 1.1f
        val label = getItemLabel(host, segmentIndex)
        // A label that is null or has empty text falls back to a single unbroken line.
        if (label == null || label.text!!.length <= 0) {
            canvas.drawLine(newPieceX.toFloat(), newPieceY, newX.toFloat(), newPieceY, line)
            return
        }
        val baseWidth = label.firstLineAscent
        val labelWidth = label.firstLineWidth
        // The left stroke has a fixed scaled length that does not depend on the span width.
        val lineEndX = (newPieceX + getInt("") * getFontScale()).toFloat()
        canvas.drawLine(newPieceX.toFloat(), newPieceY, lineEndX, newPieceY, line)
        // The label starts after two scaled integer settings plus half of its ascent-and-width
        // sum. It is then drawn with pill ends in the line's own colour.
        val labelX = newPieceX + ((getInt("")
            + getInt("")) * getFontScale()) + (baseWidth + labelWidth) / 2f
        val labelY = (viewHeight.toFloat() - baseWidth - labelWidth) / 2f
        drawRoundedEnds(canvas, labelX, labelY, label, line)
        label.render(canvas, labelX, labelY)
        // The right stroke resumes after the label's content width plus a scaled gap and runs to
        // the trimmed right end.
        val lineStartX = labelX + (label.contentWidth +
            getInt("") * getFontScale())
        canvas.drawLine(lineStartX, newPieceY, newX.toFloat(), newPieceY, line)
    }

    /**
     * Paints only the two end circles of a pill around the layout; the span between them is not
     * filled here. The circles have a radius of half of topAscent plus lowerBound. Their centres
     * sit 1 px outside each text edge, and they are clipped to a band exactly one diameter tall.
     * save and restore keep that clip from leaking to later drawing.
     */
    private fun drawRoundedEnds(canvas: Canvas, x: Float, y: Float, layout: RichTextLayout, pillPaint: Paint) {
        val ascent = layout.topAscent!!
        val descent = layout.lowerBound!!
        val visualOffset = layout.baselineOffset!!
        val top = layout.firstLineAscent
        val width = layout.contentWidth
        val radius = (ascent + descent) / 2
        val centerY = (y + top) - ascent + visualOffset + radius
        val oversize = 1f
        canvas.save()
        // The three metrics above are asserted non-null, so a layout without them throws before
        // drawing.
        canvas.clipRect(x - radius - oversize, centerY - radius, x + width + radius + oversize, centerY + radius)
        canvas.drawCircle(x - oversize, centerY, radius, pillPaint)
        canvas.drawCircle(x + width + oversize, centerY, radius, pillPaint)
        canvas.restore()
    }

    override fun layoutBounds(
        mode: CalcMode2?,
        dir: Direction?,
        depth: Int,
        index: Int,
        windowed: Boolean,
        selected: Boolean,
        visible: Boolean,
    ): RectF {
        // The right edge is 5 when not windowed and 0 when windowed. The top is always 4.
        val end = if (windowed) 0f else 5f
        var bottom = 0f
        // Bottom padding applies only to unselected items with a non-negative index; otherwise it
        // stays 0. Any mode other than BLOCK, null included, and any direction other than
        // HORIZONTAL use the else branches. Depths without an entry, such as depth 1 when
        // horizontal, stay 0. For example, BLOCK with a vertical direction at depth 1 gives 11.7.
        if (!selected && index >= 0) {
            if (mode == CalcMode2.BLOCK) {
                if (dir == Direction.HORIZONTAL) {
                    if (depth == 0) {
                        bottom = 4.1f
                    } else if (depth != 1) {
                        if (depth == 2) bottom = 2.1f
                    }
                } else {
                    if (depth == 0) {
                        bottom = 27.1f
                    } else if (depth == 1) {
                        bottom = 11.7f
                    }
                }
            } else if (dir == Direction.HORIZONTAL) {
                if (depth == 0) {
                    bottom = 4.3f
                } else if (depth != 1) {
                    if (depth == 2) bottom = 15.3f
                }
            } else {
                if (depth == 0) {
                    bottom = 14.6f
                } else if (depth == 1) {
                    bottom = 4.0f
                }
            }
        }
        return RectF(0f, 4f, end, bottom)
    }

    companion object
}
