package android.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface

/**
 * A text with style markup laid out and drawn on a canvas: the ADVANCED calculator's counterpart of
 * lornerix.TextLayout, with the same tags (`<n>`, `<nar>`, `<i>`, `<u>`, `<p>`, `<sup>`, `<sub>`,
 * `<sup1>`, `<sub1>`, `<sup2>`, `<sub2>`, `<big>`, `<bs>`, `<bs2>`, `<icon:name>`) and lines split at
 * '\n'. Its colour is a key of the palette of its screen part ([mode]) or one set directly.
 *
 * [render] takes the top left corner of the text; the first line's baseline lies
 * [firstLineAscent] below it and its bottom [firstLineWidth] (the descent) further down.
 */
class RichTextLayout(
    val mode: ColorScheme?,
    text: String?,
    family: String?,
    narrowFamily: String?,
    serifFamily: String?,
    size: Float,
    colorKey: String?,
    private val highlight: Int?,
    private val baseStyle: Int
) {
    constructor(mode: ColorScheme?, text: String?, size: Float, colorKey: String?, highlight: Int?, style: Int) :
        this(mode, text, null, null, null, size, colorKey, highlight, style)

    constructor(
        mode: ColorScheme?, text: String?, family: String?, narrowFamily: String?, serifFamily: String?,
        size: Int, colorKey: String?, highlight: Int?, style: Int
    ) : this(mode, text, family, narrowFamily, serifFamily, size.toFloat(), colorKey, highlight, style)

    constructor(mode: ColorScheme?, text: String?, size: Int, colorKey: String?, highlight: Int?, style: Int) :
        this(mode, text, null, null, null, size.toFloat(), colorKey, highlight, style)

    var text: String? = text
        private set

    private val defaultFamily: String = family ?: "sans-serif"
    private val narrowFamily: String = narrowFamily ?: "sans-serif-condensed"
    private val serifFamily: String = serifFamily ?: "serif"
    private var baseSize: Float = size
    private var colorKey: String? = colorKey
    private var baseColor: Int? = null

    /** The list separator the text's values are written with. */
    var delimiter: Char = ','
        private set

    /** The paint of the background behind the text, when it has one. */
    var backgroundPaint: Paint? = null
        private set

    /** Whether the background is drawn behind the text. */
    var isFilled: Boolean = false
        @JvmName("setFilledValue") set

    fun setFilled(filled: Boolean) {
        isFilled = filled
    }

    // Measures of the last layoutText.
    private var width = 0f
    private var ascent = 0f
    private var descent = 0f
    private var height = 0f

    val contentWidth: Float
        @JvmName("contentWidthValue") get() = width

    fun getContentWidth(): Float = width

    val firstLineAscent: Float
        @JvmName("firstLineAscentValue") get() = ascent

    fun getFirstLineAscent(): Float = ascent

    /** The descent of the first line (below its baseline). */
    val firstLineWidth: Float
        @JvmName("firstLineWidthValue") get() = descent

    fun getFirstLineWidth(): Float = descent

    val totalHeight: Float
        @JvmName("totalHeightValue") get() = height

    fun getTotalHeight(): Float = height

    /** The ascent, descent and baseline shift of the filled background box. */
    val topAscent: Float?
        get() = ascent
    val lowerBound: Float?
        get() = descent
    val baselineOffset: Float?
        get() = 0f

    // State of one pass over the text.
    private val textPaint = Paint()
    private var highlightPaint: Paint? = null
    private var canvas: Canvas? = null
    private var currentFamily = ""
    private var currentStyle = 0
    private var currentSize = 0f
    private var x = 0f
    private var y = 0f
    private var originY = 0f
    private var lineAscent = 0f
    private var lineDescent = 0f
    private var lineWidth = 0f

    init {
        textPaint.isAntiAlias = true
        if (highlight != null) {
            val p = Paint()
            p.isFilterBitmap = true
            p.color = highlight
            highlightPaint = p
        }
    }

    fun setDelimiter(c: Char) {
        delimiter = c
    }

    fun setBaseColor(color: Int) {
        baseColor = color
    }

    /** Takes the colour from the palette under [key] (the text's own colour is dropped). */
    fun setColorByName(key: String?) {
        colorKey = key
        baseColor = null
    }

    /** The background's colour; null for none. */
    fun setBackgroundColor(color: Int?) {
        if (color == null) {
            backgroundPaint = null
            return
        }
        val p = Paint()
        p.isAntiAlias = true
        p.color = color
        backgroundPaint = p
    }

    fun setFontScale(size: Float) {
        baseSize = size
    }

    fun getBaseTextSize(): Float = baseSize

    fun setBaseTextSize(size: Float) {
        baseSize = size
    }

    fun setText(text: String?) {
        this.text = text
    }

    /** The widest a line may be (the quick tour's bubbles set it); a longer line wraps between words. None while 0. */
    private var maxWidth = 0f

    fun setMaxWidth(width: Int) {
        maxWidth = width.toFloat()
    }

    /** The text's lines: its own, each wrapped between words at [maxWidth]. */
    private fun lines(): List<String> {
        val own = (text ?: "").split('\n')
        if (maxWidth <= 0f) return own
        val saved = canvas
        canvas = null
        val result = ArrayList<String>()
        for (line in own) {
            var current = ""
            for (word in line.split(' ')) {
                val candidate = if (current.isEmpty()) word else "$current $word"
                processLine(candidate, 0f, 0f)
                if (lineWidth > maxWidth && current.isNotEmpty()) {
                    result.add(current)
                    current = word
                } else {
                    current = candidate
                }
            }
            result.add(current)
        }
        canvas = saved
        return result
    }

    private fun color(): Int {
        baseColor?.let { return it }
        val key = colorKey ?: return -16777216
        return ScreenUtils.instance.getScaleStyle(mode)!!.getInteger(key)!!
    }

    private fun applyPaint() {
        textPaint.typeface = Typeface.create(currentFamily, currentStyle)
        textPaint.textSize = currentSize
    }

    private fun startLine(xo: Float, yo: Float) {
        currentFamily = defaultFamily
        currentStyle = baseStyle
        currentSize = baseSize
        applyPaint()
        x = xo
        originY = yo
        y = yo
        lineAscent = -textPaint.ascent()
        lineDescent = textPaint.descent()
        lineWidth = 0f
    }

    /** Applies a style tag; false for a tag it does not know. */
    private fun applyMarkup(tag: String): Boolean {
        when (tag.lowercase()) {
            "<u>" -> { currentFamily = defaultFamily; currentStyle = baseStyle or Typeface.NORMAL; applyPaint() }
            "<n>", "</i>" -> { currentFamily = defaultFamily; currentStyle = baseStyle; applyPaint() }
            "<nar>" -> { currentFamily = narrowFamily; currentStyle = baseStyle; applyPaint() }
            "<i>" -> { currentFamily = serifFamily; currentStyle = baseStyle or Typeface.ITALIC; applyPaint() }
            "<p>", "</sup>", "</sub>" -> { currentSize = baseSize; applyPaint(); y = originY }
            "<sup1>" -> {
                currentSize = baseSize * 4 / 5; applyPaint()
                y = originY - lineAscent + -textPaint.ascent() * 9 / 10
            }
            "<sub1>" -> { currentSize = baseSize * 4 / 5; applyPaint(); y = originY }
            "<sup2>", "<sup>" -> {
                currentSize = baseSize * 3 / 4; applyPaint()
                y = originY - lineAscent + -textPaint.ascent()
            }
            "<sub2>", "<sub>" -> {
                currentSize = baseSize * 3 / 4; applyPaint()
                y = originY + -textPaint.ascent() / 6
            }
            "<big>" -> { currentSize = baseSize * 3 / 2; applyPaint(); y = originY }
            "<bs>" -> { val back = textPaint.measureText(" "); x -= back; lineWidth -= back }
            "<bs2>" -> { val back = textPaint.measureText(" ") / 2f; x -= back; lineWidth -= back }
            else -> return false
        }
        return true
    }

    /** Draws (with a canvas) or measures a text segment or an icon tag. */
    private fun segment(part: String) {
        if (part.startsWith("<")) {
            if (!utils.isTagged(part)) return
            val name = utils.tagName(part)
            if (name != "icon" && name != "image") return
            val emSize = lineAscent + lineDescent
            val w = emSize * 1.4f
            val c = canvas
            if (c != null) {
                val bitmap: Bitmap? = utils.loadBitmap(utils.tagValue(part)!!)
                if (bitmap != null) {
                    val margin = emSize / 2f * 0.4f
                    val p = Paint()
                    p.isFilterBitmap = true
                    p.colorFilter = LightingColorFilter(0, color())
                    c.drawBitmap(bitmap, null, RectF(x, y - lineAscent - margin, x + w, y + lineDescent + margin), p)
                }
            }
            x += w
            lineWidth += w
            return
        }
        val length = textPaint.measureText(part)
        val c = canvas
        if (c != null) {
            highlightPaint?.let { c.drawRect(x, y + textPaint.ascent(), x + length, y + textPaint.descent(), it) }
            c.drawText(part, x, y, textPaint)
        }
        x += length
        lineWidth += length
    }

    /** Splits a line into tags and text, applies the style tags and draws or measures the rest. */
    private fun processLine(line: String, xo: Float, yo: Float) {
        startLine(xo, yo)
        var index = 0
        while (index < line.length) {
            val markup = line[index] == '<'
            var end = index + 1
            while (end < line.length) {
                if (markup) {
                    if (line[end] == '>') { end++; break }
                } else if (line[end] == '<') break
                end++
            }
            val part = line.substring(index, end)
            if (!(markup && applyMarkup(part))) segment(part)
            index = end
        }
    }

    /** Measures the text: [contentWidth], [firstLineAscent], [firstLineWidth] and [totalHeight]. */
    fun layoutText() {
        canvas = null
        width = 0f
        height = 0f
        for ((i, line) in lines().withIndex()) {
            processLine(line, 0f, 0f)
            if (i == 0) {
                ascent = lineAscent
                descent = lineDescent
            }
            width = Math.max(width, lineWidth)
            height += lineAscent + lineDescent
        }
    }

    fun render(canvas: Canvas, left: Float, top: Int) = render(canvas, left, top.toFloat())

    /** Draws the text with its top left corner at ([left], [top]). */
    fun render(canvas: Canvas, left: Float, top: Float) {
        layoutText()
        if (isFilled) backgroundPaint?.let {
            canvas.drawRect(Rect(left.toInt(), top.toInt(), (left + width).toInt(), (top + height).toInt()), it)
        }
        textPaint.color = color()
        val lines = lines()
        this.canvas = canvas
        var lineTop = top
        for (line in lines) {
            startLine(left, 0f)
            processLine(line, left, lineTop + lineAscent)
            lineTop += lineAscent + lineDescent
        }
        this.canvas = null
    }

    companion object {
        /** The markup helpers (tags, icons and their bitmap cache). */
        @JvmField
        val utils: CanvasHelper = CanvasHelper

        /** Icon bitmaps by name, shared by all layouts. */
        @JvmStatic
        var sharedCache: HashMap<String, Bitmap?>? = null

        @JvmStatic
        fun getCache(): HashMap<String, Bitmap?>? = sharedCache
    }
}
