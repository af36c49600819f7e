/*
 * Draws calculator-style keys, window backgrounds, list separators, segmented selection
 * underlines, header and footer panels and plain labels onto an Android Canvas, with colors, sizes
 * and fonts read from keyed settings through BaseRenderer lookups (findColor, getInt, getFloat,
 * getInteger, getString). A key is painted in three passes: drawBackground fills a rounded rect,
 * drawItem adds either L-shaped border bands or two gradient frames, and drawText centers a
 * RichTextLayout. Text layouts are cached on the view that shows them and rebuilt only when the
 * text changes; on a cache hit only size and colors are refreshed. Each method that calls clipRect
 * pairs it with save/restore so clipping does not leak into later draws. Pixel sizes come from
 * settings multiplied by getBaseSize (density) or by getFontScale/getScale.
 */
package android.core

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.view.View

/**
 * The constructor force-unwraps displayName and prefsKey, so a null for either throws
 * NullPointerException before BaseRenderer is initialised; the other arguments are passed through
 * unchanged.
 */
abstract class ShapeRenderer constructor(displayName: String?, prefsKey: String?, labelKey: String?, backgroundColorKey: Int, borderColorKey: Int, usesLocale: Boolean, supportsLocales: Boolean) : BaseRenderer(displayName!!, prefsKey!!, labelKey, backgroundColorKey, borderColorKey, usesLocale, supportsLocales) {

    companion object

    fun getPrimaryColor(item: VibratingView?): Int? =
        getTintColor(item, false)

    /**
     * Uses the alternate tint when one is found; otherwise derives the end color from the primary
     * tint via ScreenUtils.adjustColor with 4, which throws if the primary tint is also null.
     */
    fun getGradientEnd(item: VibratingView?): Int =
        getTintColor(item, true) ?: ScreenUtils.adjustColor(getTintColor(item, false)!!, 4)

    fun getTintColor(item: VibratingView?, alternate: Boolean): Int? =
        findColor(if (alternate) "" else "", item!!)

    /**
     * Stored sizes multiplied by this value scale with display density.
     */
    fun getBaseSize(): Float = getDensity()

    /**
     * Picks density when fontScale/density reaches the threshold, otherwise fontScale divided by
     * it, then shrinks by 5%. Example: fontScale 2 and density 2 give a ratio of 1, so the result
     * is 2 × 0.95 = 1.9.
     */
    fun getScale(): Float {
        val fontScale = getFontScale()
        val density = getDensity()
        val scale = if (fontScale / density >= 0.87781674f) density else fontScale / 0.87781674f
        return scale * 0.95f
    }

    /**
     * Throws NullPointerException when no color is found for the item, so every key rendered here
     * needs this color resolved.
     */
    fun getFillColor(item: VibratingView?): Int =
        findColor("", item!!)!!

    /**
     * An inset of zero makes the fill cover the whole content box with the full corner radius.
     */
    override fun drawBackground(canvas: Canvas, item: VibratingView?) {
        drawRoundedRect(canvas, item, 0.0f)
    }

    /**
     * Clips to the content box first so long legends are cut at the key edge instead of spilling
     * onto neighbours.
     */
    override fun drawText(canvas: Canvas, item: VibratingView?) {
        canvas.save()
        item!!
        val left   = item.getContentLeft()
        val right  = item.getContentRight()
        val top    = item.getContentTop()
        val bottom = item.getContentBottom()
        canvas.clipRect(left, top, right, bottom)
        val layout = layoutItem(item)
        // center the text layout inside the item's content box
        val freeWidth = right - left - layout.getContentWidth()
        // The vertical offset subtracts ascent and getFirstLineWidth from the box height, halves
        // it and adds top; toInt truncates any fractional pixel.
        layout.render(canvas, freeWidth / 2 + left,
            ((bottom - top - layout.getFirstLineAscent() - layout.getFirstLineWidth()) / 2 + top).toInt())
        canvas.restore()
    }

    /**
     * A zero value for this integer setting selects the flat L-shaped border; any other value
     * selects the gradient-frame style.
     */
    override fun drawItem(canvas: Canvas, item: VibratingView?) {
        canvas.save()
        item!!
        canvas.clipRect(item.getContentLeft().toFloat(), item.getContentTop().toFloat(), item.getContentRight().toFloat(), item.getContentBottom().toFloat())
        if (getInt("") == 0) {
            drawBorder(canvas, item)
        } else {
            drawInset(canvas, item)
        }
        canvas.restore()
    }

    /**
     * The inset shrinks every edge and the corner radius by the same amount, so an inner rect
     * stays concentric with the outer one. Example: radius setting 4 at density 2 gives 8 px; with
     * inset 6 the inner radius is 2.
     */
    fun drawRoundedRect(canvas: Canvas, item: VibratingView?, inset: Float) {
        item!!
        val left   = item.getContentLeft()   + inset
        val top    = item.getContentTop()    + inset
        val right  = item.getContentRight()  - inset
        val bottom = item.getContentBottom() - inset
        val baseSize = getBaseSize()
        val cornerRadius = getInt("") * baseSize - inset

        canvas.save()
        canvas.clipRect(left, top, right, bottom)

        val fillColor: Int
        // Both branches treat a color of 0 as "nothing to draw" and skip painting, but a null
        // primary color throws.
        if (item.locked) {
            // locked: solid fill from primary color
            fillColor = getPrimaryColor(item)!!
            if (fillColor != 0) {
                val paint = createPaint()
                paint.setColor(fillColor)
                paint.setStyle(Paint.Style.FILL)
                canvas.drawRoundRect(RectF(left, top, right, bottom), cornerRadius, cornerRadius, paint)
            }
        } else {
            // unlocked: linear gradient from primary to gradient-end color
            val startColor = getPrimaryColor(item)!!
            val endColor = getGradientEnd(item)
            // The gradient runs diagonally from the top-left to the bottom-right corner of the
            // inset box; CLAMP keeps the end colors past those points.
            if (startColor != 0 && endColor != 0) {
                val paint = createPaint()
                val shader = LinearGradient(left, top, right, bottom,
                    intArrayOf(startColor, endColor), null, Shader.TileMode.CLAMP)
                paint.setShader(shader)
                canvas.drawRoundRect(RectF(left, top, right, bottom), cornerRadius, cornerRadius, paint)
            }
        }

        canvas.restore()
    }

    /**
     * Builds a bevel look from the outside in: optional outer frame at the box edge, an inner
     * frame one thickness inward, then the main fill inset by two thicknesses so it sits inside
     * both. Example: density 2 and a thickness setting of 1.5 give a 3 px frame and a 6 px fill
     * inset.
     */
    fun drawInset(canvas: Canvas, item: VibratingView?) {
        item!!
        val left   = item.getContentLeft().toFloat()
        val top    = item.getContentTop().toFloat()
        val right  = item.getContentRight().toFloat()
        val bottom = item.getContentBottom().toFloat()

        val baseSize = getBaseSize()
        val borderThickness = baseSize * getFloat("")!!
        val innerInset = 2.0f * borderThickness
        val cornerRadius = getInt("") * baseSize

        // outer gradient frame, drawn only when both colors are set
        val outerUnpressed = findColor("", item)
        val outerPressed   = findColor("", item)
        // Null and 0 are both treated as unset; if either outer color is missing the outer frame
        // is skipped entirely.
        if (outerUnpressed != null && outerUnpressed != 0 &&
            outerPressed   != null && outerPressed   != 0) {
            drawGradientFrame(canvas, outerUnpressed, outerPressed,
                left, top, right, bottom, borderThickness, cornerRadius)
        }

        // inner gradient frame, falling back to other colors when unset
        var innerPressed  = findColor("", item)
        var innerUnpressed = findColor("", item)
        // Each inner color falls back to another lookup when unset; if the fallback is still null,
        // the force-unwrap below throws.
        if (innerPressed   == null || innerPressed   == 0) {
            innerPressed = findColor("", item)
        }
        if (innerUnpressed == null || innerUnpressed == 0) {
            innerUnpressed = findColor("", item)
        }
        val innerOverlap = borderThickness
        // The inner frame's radius is reduced by one thickness so its curve follows the outer
        // frame's curve at the same offset.
        drawGradientFrame(canvas, innerPressed!!, innerUnpressed!!,
            left + innerOverlap, top + innerOverlap,
            right - innerOverlap, bottom - innerOverlap,
            borderThickness, cornerRadius - borderThickness)

        // Painted last so the fill covers the inner parts of the quarter discs the frames leave in
        // their corners.
        drawRoundedRect(canvas, item, innerInset)
    }

    /**
     * Top and left edges use topColor, right and bottom edges use bottomColor; the top-right and
     * bottom-left corners, where the two colors meet, use a diagonal gradient between them. Each
     * corner is a filled quarter disc, not a ring, so callers rely on later draws covering its
     * interior.
     */
    fun drawGradientFrame(canvas: Canvas, topColor: Int, bottomColor: Int,
                          left: Float, top: Float, right: Float, bottom: Float,
                          thickness: Float, cornerRadius: Float) {
        val topPaint    = createPaint()
        topPaint.setColor(topColor)
        val bottomPaint = createPaint()
        bottomPaint.setColor(bottomColor)

        // top-right corner gradient
        val tr = createPaint()
        tr.setShader(LinearGradient(
            right - cornerRadius, top,
            right, top + cornerRadius,
            intArrayOf(topColor, bottomColor), null, Shader.TileMode.MIRROR))

        // bottom-left corner gradient
        val bl = createPaint()
        bl.setShader(LinearGradient(
            left, bottom - cornerRadius,
            left + cornerRadius, bottom,
            intArrayOf(topColor, bottomColor), null, Shader.TileMode.MIRROR))

        // Straight edges are stretched one pixel into the corner squares so no seam shows between
        // an edge and its arc.
        val pad = 1.0f
        // top edge
        canvas.drawRect(left + cornerRadius - pad, top,
            right - cornerRadius + pad, top + thickness, topPaint)
        // right edge
        canvas.drawRect(right - thickness, top + cornerRadius - pad,
            right, bottom - cornerRadius + pad, bottomPaint)
        // bottom edge
        canvas.drawRect(left + cornerRadius - pad, bottom - thickness,
            right - cornerRadius + pad, bottom, bottomPaint)
        // left edge
        canvas.drawRect(left, top + cornerRadius - pad,
            left + thickness, bottom - cornerRadius + pad, topPaint)

        // top-right arc
        canvas.save()
        // Clipping to the corner square keeps only one quarter of the full circle drawn around the
        // corner center.
        canvas.clipRect(right - cornerRadius, top, right, top + cornerRadius)
        canvas.drawCircle(right - cornerRadius, top + cornerRadius, cornerRadius, tr)
        canvas.restore()

        // bottom-right arc
        canvas.save()
        canvas.clipRect(right - cornerRadius, bottom - cornerRadius, right, bottom)
        canvas.drawCircle(right - cornerRadius, bottom - cornerRadius, cornerRadius, bottomPaint)
        canvas.restore()

        // bottom-left arc
        canvas.save()
        canvas.clipRect(left, bottom - cornerRadius, left + cornerRadius, bottom)
        canvas.drawCircle(left + cornerRadius, bottom - cornerRadius, cornerRadius, bl)
        canvas.restore()

        // top-left arc
        canvas.save()
        canvas.clipRect(left, top, left + cornerRadius, top + cornerRadius)
        canvas.drawCircle(left + cornerRadius, top + cornerRadius, cornerRadius, topPaint)
        canvas.restore()
    }

    /**
     * A zero stroke width returns before the item is touched. Four colors form two layers, outer
     * at the box edge and inner one stroke inward, each split into a top/left band and a
     * bottom/right band; a null color counts as 0, meaning absent.
     */
    fun drawBorder(canvas: Canvas, item: VibratingView?) {
        val baseSize = getBaseSize()
        val strokeWidth = baseSize * getFloat("")!!
        if (strokeWidth == 0.0f) return

        item!!
        val left   = item.getContentLeft().toFloat()
        val right  = item.getContentRight().toFloat()
        val top    = item.getContentTop().toFloat()
        val bottom = item.getContentBottom().toFloat()

        val topColorA    = findColor("", item) ?: 0
        val topColorB    = findColor("", item) ?: 0
        val bottomColorA = findColor("", item) ?: 0
        val bottomColorB = findColor("", item) ?: 0

        val hasA = topColorA   != 0
        val hasB = topColorB   != 0
        val hasC = bottomColorA != 0
        val hasD = bottomColorB != 0

        // top/left bands: merged into one double-width band when both layers match
        if (hasA && hasC && topColorA == bottomColorA && hasB == hasD) {
            drawCorner(canvas, left, top, right, bottom, topColorA, strokeWidth * 2.0f, hasB)
        } else {
            if (hasA) drawCorner(canvas, left, top, right, bottom, topColorA, strokeWidth, hasB)
            if (hasC) drawCorner(canvas, left + strokeWidth, top + strokeWidth,
                right - strokeWidth, bottom - strokeWidth, bottomColorA, strokeWidth, hasD)
        }

        // bottom/right bands: merged into one double-width band when both layers match
        if (hasB && hasD && topColorB == bottomColorB && hasA == hasC) {
            drawMirroredCorner(canvas, left, top, right, bottom, topColorB, strokeWidth * 2.0f, hasA)
        } else {
            if (hasB) drawMirroredCorner(canvas, left, top, right, bottom, topColorB, strokeWidth, hasA)
            if (hasD) drawMirroredCorner(canvas, left + strokeWidth, top + strokeWidth,
                right - strokeWidth, bottom - strokeWidth, bottomColorB, strokeWidth, hasC)
        }
    }

    /**
     * colorA draws the top/left L and colorB the bottom/right L; each L bevels its ends only when
     * the other one is present, so the two meet on a diagonal.
     */
    fun drawCorners(canvas: Canvas,
                    left: Float, top: Float, right: Float, bottom: Float,
                    colorA: Int, colorB: Int, thickness: Float) {
        val hasA = colorA != 0
        val hasB = colorB != 0
        if (hasA) drawCorner(canvas, left, top, right, bottom, colorA, thickness, hasB)
        if (colorB != 0) drawMirroredCorner(canvas, left, top, right, bottom, colorB, thickness, hasA)
    }

    /**
     * Fills an L shape covering the top and left edges. Example: box 0..10, thickness 2 with
     * extendToBottom true traces (0,0),(10,0),(8,2),(2,2),(2,8),(0,10), giving 45° ends that meet
     * a mirrored L; with false the ends are square at (10,2) and (2,10).
     */
    fun drawCorner(canvas: Canvas,
                   left: Float, top: Float, right: Float, bottom: Float,
                   color: Int, thickness: Float, extendToBottom: Boolean) {
        val paint = createPaint()
        paint.setStyle(Paint.Style.FILL)
        paint.setColor(color)

        // L-shaped fill: top bar + left bar
        val path = Path()
        path.moveTo(left, top)
        path.lineTo(right, top)
        path.lineTo(if (extendToBottom) right - thickness else right, top + thickness)
        path.lineTo(left + thickness, top + thickness)
        path.lineTo(left + thickness, if (extendToBottom) bottom - thickness else bottom)
        path.lineTo(left, bottom)
        path.lineTo(left, top)
        canvas.drawPath(path, paint)
    }

    /**
     * The point-mirrored counterpart of drawCorner: starts at the bottom-right, covers the bottom
     * and right edges, and bevels toward the top-left when extendToLeft is true.
     */
    fun drawMirroredCorner(canvas: Canvas,
                           left: Float, top: Float, right: Float, bottom: Float,
                           color: Int, thickness: Float, extendToLeft: Boolean) {
        val paint = createPaint()
        paint.setStyle(Paint.Style.FILL)
        paint.setColor(color)

        // mirrored L-shaped fill (bottom bar + right bar)
        val path = Path()
        path.moveTo(right, bottom)
        path.lineTo(left, bottom)
        path.lineTo(if (extendToLeft) left + thickness else left, bottom - thickness)
        path.lineTo(right - thickness, bottom - thickness)
        path.lineTo(right - thickness, if (extendToLeft) top + thickness else top)
        path.lineTo(right, top)
        path.lineTo(right, bottom)
        canvas.drawPath(path, paint)
    }

    /**
     * Nothing is drawn for a zero-width or zero-height view. When the integer setting is anything
     * but -1 a bitmap is tiled with REPEAT over the whole view; otherwise the view is filled with
     * a solid color.
     */
    override fun drawWindowBackground(canvas: Canvas, view: View?) {
        view!!
        if (view.getWidth() != 0 && view.getHeight() != 0) {
            if (getInt("") != -1) {
                // tile the background bitmap across the whole view
                val bitmap: Bitmap? = loadBitmap("", view)
                // Throws NullPointerException if ScreenUtils has no context available.
                val context: Context = ScreenUtils.getContext()!!
                val resources: Resources = context.getResources()
                val drawable = BitmapDrawable(resources, bitmap)
                val mode = Shader.TileMode.REPEAT
                drawable.setTileModeXY(mode, mode)
                drawable.setBounds(0, 0, view.getWidth(), view.getHeight())
                drawable.draw(canvas)
                return
            }
            val color = getInteger("")!!
            val paint = createPaint()
            paint.setStyle(Paint.Style.FILL)
            paint.setColor(color)
            canvas.drawRect(0.0f, 0.0f, view.getWidth().toFloat(), view.getHeight().toFloat(), paint)
        }
    }

    /**
     * Draws a horizontal separator band, vertically centered in the row, with a solid middle and
     * gradient flanks that fade toward fadeColor at both ends. Header and normal rows read
     * different keys for color, fade color and band height.
     */
    override fun drawCell(canvas: Canvas, width: Int, top: Int, bottom: Int, isHeader: Boolean) {
        val fillColor = getInteger(if (isHeader) "" else "")!!
        val fadeColor = getInteger(if (isHeader) "" else "")!!
        // Rounded up with ceil so the band is a whole number of pixels tall and not blurred by
        // fractional edges.
        val separatorHeight =
            Math.ceil((getFloat(if (isHeader) "" else "")!! * getFontScale()).toDouble()).toFloat()

        val fillPaint = Paint()
        fillPaint.setColor(fillColor)

        val fullHeight = (bottom.toFloat() - top.toFloat()) - separatorHeight
        // Centering example: top 0, bottom 21 and a 1 px band leave 20, so the band spans 10 to
        // 11.
        val separatorTop = top.toFloat() + fullHeight / 2.0f

        val inset     = getFloat("")!! * getFontScale()
        val fadeWidth = getFloat("")!! * getFontScale()

        // Example: width 100, inset 8 and fade 20 put the left flank at 8–28, the solid middle at
        // 28–72 and the right flank at 72–92.
        val fillLeft  = inset + fadeWidth
        val fullRight = width.toFloat() - inset
        val fillRight = fullRight - fadeWidth
        val separatorBottom = separatorTop + separatorHeight

        // center fill band
        canvas.drawRect(fillLeft, separatorTop, fillRight, separatorBottom, fillPaint)

        // gradient faded flanks toward the left and right edges
        val gradPaint = Paint()
        val faded = intArrayOf(fadeColor, fillColor)
        gradPaint.setShader(LinearGradient(inset, separatorTop, fillLeft, separatorTop,
            faded, null, Shader.TileMode.CLAMP))
        canvas.drawRect(inset, separatorTop, fillLeft, separatorBottom, gradPaint)

        gradPaint.setShader(LinearGradient(fillRight, separatorTop, fullRight, separatorTop,
            intArrayOf(fillColor, fadeColor), null, Shader.TileMode.CLAMP))
        canvas.drawRect(fillRight, separatorTop, fullRight, separatorBottom, gradPaint)
    }

    /**
     * Draws an underline across the selected segments, broken around the segment's label when one
     * exists. Each segment gets totalWidth / defaultWeight; with width 300 and defaultWeight 3,
     * startIndex 1 and spanCount 1 cover x 100–200.
     */
    override fun drawSelection(canvas: Canvas, textView: SegmentedTextView?, itemIndex: Int,
                               startIndex: Int, spanCount: Int) {
        val selectionColor = getInteger("")!!
        textView!!
        val totalWidth  = textView.getWidth()
        val height      = textView.getHeight()
        val segmentWidth = totalWidth / textView.defaultWeight
        val startX = startIndex * segmentWidth
        val endX   = startX + spanCount * segmentWidth
        var adjustedEndX = endX
        // Every index except the last is shortened by a scaled trim, leaving a gap before the next
        // segment; the last one reaches the view's end.
        if (itemIndex < textView.defaultWeight - 1) {
            val trim = findFloat("", DisplayMode.NORMAL)!! * getFontScale()
            adjustedEndX = endX - trim.toInt()
        }

        val paint = createPaint()
        paint.setColor(selectionColor)
        paint.setStrokeWidth(1 * getBaseSize())

        // line sits slightly below center (at 0.55 of the height)
        val lineY = (height.toFloat() / 2.0f) * 1.1f

        val callback = getItemLabel(textView, itemIndex)
        // Label layout: a short line from startX, a gap, the clipped text, another gap, then the
        // rest of the line.
        if (callback != null && callback.text!!.isNotEmpty()) {
            val ascent   = callback.getFirstLineAscent()
            val descent  = callback.getFirstLineWidth()
            // left segment of the underline
            canvas.drawLine(startX.toFloat(), lineY,
                startX + getInt("") * getFontScale(), lineY, paint)

            val textX = startX + (getInt("") + getInt("")) * getFontScale()
            // Centers the label vertically using ascent plus getFirstLineWidth as its height.
            val textY = (height.toFloat() - ascent - descent) / 2

            canvas.save()
            // Clipping at adjustedEndX keeps a long label from running into the next segment.
            canvas.clipRect(RectF(textX, textY, adjustedEndX.toFloat(),
                textY + ascent + descent))
            callback.render(canvas, textX, textY)
            canvas.restore()

            // right segment after the text
            val afterText = textX + (callback.getContentWidth() +
                getInt("") * getFontScale())
            // The trailing line is drawn only if the text left room before the trimmed end.
            if (afterText < adjustedEndX) {
                canvas.drawLine(afterText, lineY, adjustedEndX.toFloat(), lineY, paint)
            }
        } else {
            canvas.drawLine(startX.toFloat(), lineY, adjustedEndX.toFloat(), lineY, paint)
        }
    }

    /**
     * Fills the panel with a top-left to bottom-right gradient when the second color lookup is
     * non-null (0 still counts as set), otherwise with a solid color, then frames it with two-tone
     * edge bands.
     */
    override fun drawHeader(canvas: Canvas, v: DisplayPanelView?) {
        v!!
        val w = v.getWidth().toFloat()
        val h = v.getHeight().toFloat()

        // background: diagonal gradient when a top color is set
        val bgPaint = createPaint()
        val bottomColor = getInteger("")!!
        val topColor = getInteger("")
        if (topColor != null) {
            val shader = LinearGradient(0.0f, 0.0f, w, h,
                intArrayOf(topColor, bottomColor), null, Shader.TileMode.CLAMP)
            bgPaint.setShader(shader)
        } else {
            bgPaint.setColor(bottomColor)
        }
        canvas.drawRect(0.0f, 0.0f, w, h, bgPaint)

        val dashPaint = createPaint()
        dashPaint.setColor(bottomColor)

        // edge bands in two shades derived from the button color
        val rr = getInt("")
        val btnColor = getInteger("")!!
        val dashBaseSize = getBaseSize()
        val screenUtils = ScreenUtils
        val darkened   = screenUtils.darkenColor(btnColor)
        val lightened  = screenUtils.avoidBlackColor(btnColor)
        // The top/left band uses the darkened button color and the bottom/right band the
        // avoidBlackColor variant; band thickness is the integer setting times the base size.
        drawCorners(canvas, 0.0f, 0.0f, w, h, darkened, lightened, rr * dashBaseSize)
    }

    /**
     * Centers the cached legend layout inside the view both horizontally and vertically, using
     * ascent plus getFirstLineWidth as its height.
     */
    override fun drawFooter(canvas: Canvas, v: ScalableTextView?) {
        v!!
        val w = v.getWidth()
        val h = v.getHeight()

        val cb   = layoutTextView(v)
        val left = (w - cb.getContentWidth()) / 2
        val top  = (h - cb.getFirstLineAscent() - cb.getFirstLineWidth()) / 2

        cb.render(canvas, left, top)
    }

    /**
     * Fills the entire view with one solid color.
     */
    override fun drawLabel(canvas: Canvas, view: CanvasView?) {
        val bg = getInteger("")!!
        val paint = createPaint()
        paint.setColor(bg)
        view!!
        canvas.drawRect(0.0f, 0.0f, view.getWidth().toFloat(), view.getHeight().toFloat(), paint)
    }

    /**
     * Open so subclasses can change segment text; null and empty text are returned unchanged.
     */
    open fun getItemText(textView: SegmentedTextView, index: Int): String? {
        var t = textView.getSegmentText(index)
        if (t != null && t.isNotEmpty()) t = ("" + t)
        return t
    }

    /**
     * Returns null when there is no view or the segment text is empty, and callers then draw no
     * label. A cached layout is reused when its text equals the new text: colors are reset each
     * call, but layoutText runs again only when the size changed. Otherwise a new layout is built
     * and stored on the view at that index.
     */
    fun getItemLabel(textView: SegmentedTextView?, index: Int): RichTextLayout? {
        if (textView == null) return null
        val itemText = getItemText(textView, index)
        if (itemText == null || itemText.isEmpty()) return null

        val textSize = getFloat("")!! * getScale()
        val color    = getTextColor()
        val bgColor  = getExtraSpacing()
        val cached   = textView.getSegmentCallback(index)

        if (cached != null && cached.text == itemText) {
            cached.setBaseColor(color)
            cached.setBackgroundColor(bgColor)
            if (textSize == cached.getBaseTextSize()) {
                return cached
            }
            cached.setBaseTextSize(textSize)
            cached.layoutText()
            return cached
        }

        val cb = RichTextLayout(Theme.DEFAULT, itemText,
            getString(""), getString(""), getString(""), textSize, null, null, 0)
        cb.setBaseColor(color)
        cb.setBackgroundColor(bgColor)
        cb.layoutText()
        textView.setSegmentCallback(cb, index)
        return cb
    }

    /**
     * Open hook; the default null is passed to setBackgroundColor as the label background.
     */
    open fun getExtraSpacing(): Int? = null

    open fun getTextColor(): Int =
        getInteger("")!!

    /**
     * flags true switches off both scale factors, giving an unscaled size.
     */
    override fun measure(textView: SegmentedTextView?, flags: Boolean): PointF {
        val scale = if (flags) 1.0f else getScale()
        val fontScale = if (flags) 1.0f else getFontScale()
        val fontName  = getString("")
        val cb = getItemLabel(textView, 0)
        // With a label, width adds two spacing settings, and height adds 10% of ascent as padding
        // twice. Example: ascent 20 and getFirstLineWidth 5 give padding 2, so height is 22 + 7 =
        // 29.
        return if (cb != null) {
            val textWidth   = cb.getContentWidth()
            val ascent      = cb.getFirstLineAscent()
            val padding     = ascent * 0.1f
            val height      = (ascent + padding) + (cb.getFirstLineWidth() + padding)
            val spacing     = (getInt("") + getInt("")) * fontScale
            PointF(textWidth + spacing, height)
        } else {
            // Without a label the width is just the spacing, and the height is the font's
            // ascent-to-descent line height times 1.1.
            val typeface  = Typeface.create(fontName, Typeface.NORMAL)
            val paint     = Paint()
            paint.setTypeface(typeface)
            paint.setTextSize(getFloat("")!! * scale)
            val spacing      = getInt("") * fontScale
            val lineHeight   = -paint.ascent() + paint.descent()
            PointF(spacing, lineHeight * 1.1f)
        }
    }

    /**
     * Same caching rule as getItemLabel, but the layout is stored in view.callback and colors come
     * from keyed lookups on the view's layout info and display state; a null fill color throws.
     */
    fun layoutTextView(view: ScalableTextView?): RichTextLayout {
        val baseTextSize = getFloat("")!! * getScale()

        view!!
        val labelColor = findKeyed("", view.getLayoutInfo(),
            false, view.getDisplayState())
        val fillColor  = findKeyed("", view.getLayoutInfo(),
            false, view.getDisplayState())!!

        val legend = getLegendText(view)
        val cached = view.callback

        if (cached != null && cached.text == legend) {
            if (baseTextSize != cached.getBaseTextSize()) {
                cached.setBaseTextSize(baseTextSize)
                cached.layoutText()
            }
            cached.setBaseColor(fillColor)
            cached.setBackgroundColor(labelColor)
            return cached
        } else {
            val cb = RichTextLayout(Theme.DEFAULT, legend,
                getString(""), getString(""), getString(""), baseTextSize, null, null, 0)
            cb.setBaseColor(fillColor)
            cb.setBackgroundColor(labelColor)
            cb.layoutText()
            view.callback = cb
            return cb
        }
    }

    /**
     * Open so subclasses can supply other text; placeholders are replaced via LocaleText before
     * layout.
     */
    open fun getLegendText(view: ScalableTextView?): String =
        LocaleText.replacePlaceholders(view!!.getText().toString())

    /**
     * Wide items use separate size, font, color and style keys, and the size is taken for the
     * current calc mode. On a cache hit only size and base color are refreshed, so the font and
     * style strings chosen when the layout was first built stay in use while the text is
     * unchanged.
     */
    fun layoutItem(item: VibratingView?): RichTextLayout {
        val mode        = AppSettings2.getCalcMode()
        item!!
        val sizeKey     = if (item.wide) "" else ""
        val textSize    = findFloat(sizeKey, mode!!)!! * getScale()
        val fillColor   = getFillColor(item)
        val legend      = LocaleText.replacePlaceholders(item.getText().toString())
        val cached      = item.listener

        if (cached != null && cached.text == legend) {
            if (textSize != cached.getBaseTextSize()) {
                cached.setBaseTextSize(textSize)
                cached.layoutText()
            }
            cached.setBaseColor(fillColor)
            return cached
        } else {
            val fontName = if (item.wide) getString("") else getString("")
            val colorArr = if (item.wide) getString("") else getString("")
            val bgStyle  = if (item.wide) getString("") else getString("")
            val cb = RichTextLayout(Theme.DEFAULT, legend, fontName, colorArr, bgStyle, textSize, null, null, 0)
            cb.setBaseColor(fillColor)
            cb.layoutText()
            item.listener = cb
            return cb
        }
    }

    /**
     * Left, top and right are fixed at 3, 4 and 3; only bottom varies. Example: STANDARD mode, a
     * non-horizontal type and index 0 give 29.4. Numeric keys and negative view ids skip the table
     * and get 3 only when isOpKey is set or viewId is -1, otherwise 0.
     */
    override fun layoutBounds(mode: CalcMode2?, itemType: Direction?, itemIndex: Int,
                              viewId: Int, isWideGroup: Boolean,
                              isNumericKey: Boolean, isOpKey: Boolean): RectF {
        val bottom: Float = if (!isNumericKey && viewId >= 0) {
            if (mode == CalcMode2.STANDARD) {
                if (itemType != Direction.HORIZONTAL) {
                    when (itemIndex) {
                        0    -> 29.4f
                        1    -> 13.3f
                        else -> 0.0f
                    }
                } else {
                    when (itemIndex) {
                        0    -> 4.0f
                        2    -> 1.0f
                        else -> 0.0f
                    }
                }
            } else if (itemType != Direction.HORIZONTAL) {
                when (itemIndex) {
                    0    -> 16.5f
                    1    -> 5.0f
                    else -> 0.0f
                }
            } else {
                when (itemIndex) {
                    0    -> 4.0f
                    2    -> 12.0f
                    else -> 0.0f
                }
            }
        } else if (isOpKey || viewId == -1) {
            3.0f
        } else {
            0.0f
        }
        return RectF(3.0f, 4.0f, 3.0f, bottom)
    }

    /**
     * Registers defaults with putValue, plus DisplayMode.LARGE overrides via put. Font tokens
     * share one name from LayoutBounds.xorDecode and differ in size and in their second argument.
     */
    fun initDefaults() {
        putValue("", 12)
        putValue("", 4)
        val fontName = LayoutBounds.xorDecode("")
        val regularToken = Token(fontName, 0, 17.0f)
        putValue("", regularToken)
        val largeMode = DisplayMode.LARGE
        // The LARGE-mode entry raises the size from 17 to 20 for the same font.
        put("", largeMode, Token(fontName, 0, 20.0f))
        putValue("", regularToken)
        put("", largeMode, Token(fontName, 0, 20.0f))
        putValue("", regularToken)
        putValue("", Token(fontName, 0, 14.0f))
        putValue("", Token(fontName, 0, 14.0f))
        putValue("", Token(fontName, 0, 14.0f))
        putValue("", Token(fontName, 0, 8.0f))
        putValue("", Token(fontName, 0, 15.0f))
        putValue("", Token(fontName, 2, 15.0f))
        putValue("", Token("", 0, 13.0f))
        putValue("", 0.25f)
        putValue("", 1.0f)
        putValue("", 0.0f)
        putValue("", 3.0f)

        // Each putTag pairs a decoded tag with one of four scale factors (1.1, 1.5, 1.7, 2.0),
        // reused across many entries.
        val firstTag = CheckableGroup.decodeString("")
        val smallScale = 1.1f
        putTag("", firstTag, smallScale)
        putTag("", LayoutBounds.xorDecode(""), smallScale)
        putTag("", CheckableGroup.decodeString(""), smallScale)
        putTag("", LayoutBounds.xorDecode(""), smallScale)
        val secondTag = CheckableGroup.decodeString("")
        val mediumScale = 1.5f
        putTag("", secondTag, mediumScale)
        val thirdTag = LayoutBounds.xorDecode("")
        val largeScale = 1.7f
        putTag("", thirdTag, largeScale)
        putTag("", CheckableGroup.decodeString(""), largeScale)
        val fourthTag = LayoutBounds.xorDecode("")
        val maxScale = 2.0f
        putTag("", fourthTag, maxScale)
        putTag("", CheckableGroup.decodeString(""), mediumScale)
        putTag("", LayoutBounds.xorDecode(""), mediumScale)
        putTag("", CheckableGroup.decodeString(""), mediumScale)
        putTag("", LayoutBounds.xorDecode(""), mediumScale)
        putTag("", CheckableGroup.decodeString(""), mediumScale)
        putTag("", LayoutBounds.xorDecode(""), maxScale)
        putTag("", CheckableGroup.decodeString(""), maxScale)
        putTag("", LayoutBounds.xorDecode(""), maxScale)
        putTag("", CheckableGroup.decodeString(""), maxScale)
        putTag("", LayoutBounds.xorDecode(""), maxScale)
        putTag("", CheckableGroup.decodeString(""), maxScale)
        putTag("", LayoutBounds.xorDecode(""), maxScale)
        putTag("", CheckableGroup.decodeString(""), maxScale)
        putTag("", LayoutBounds.xorDecode(""), maxScale)
        putTag("", CheckableGroup.decodeString(""), maxScale)
        putTag("", LayoutBounds.xorDecode(""), maxScale)
        putTag("", CheckableGroup.decodeString(""), maxScale)
        putTag("", LayoutBounds.xorDecode(""), maxScale)
        putTag("", CheckableGroup.decodeString(""), maxScale)
        putTag("", LayoutBounds.xorDecode(""), maxScale)
        putTag("", CheckableGroup.decodeString(""), maxScale)
        putTag("", LayoutBounds.xorDecode(""), maxScale)
    }
}
