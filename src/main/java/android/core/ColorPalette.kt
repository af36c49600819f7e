/*
 * Holds a theme's values in one map, keyed by strings built from a base key plus suffixes for
 * selection, item type, view state, style or display mode, and reads them back with typed getters.
 * The put overloads build those composite keys, and the find overloads rebuild them from most to
 * least specific, so a value stored under a bare key serves as the default for every variant.
 * Subclasses supply measuring, layout and drawing. They may also map views to keys, whose
 * processed bitmaps are cached beside the decoded resource bitmaps until recycleBitmaps releases
 * both.
 */
package android.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.view.View

abstract class ColorPalette(
    name: String,
    tag: String,
    identifier: String?,
    rank: Int,
    height: Int,
    val enabled: Boolean,
    val visible: Boolean
) {

    val identifier: String? = identifier
    var height = height
    var rank = rank

    /** The theme's preview image (the themes pass it as [rank]). */
    fun iconResource(): Int = rank
    var name: String = name
    var tag: String = tag

    /** The theme's family, under which the theme screen lists its variants once (ThemeActivity). */
    val familyName: String
        get() = name

    /** A preset theme: one the user can choose (ThemeActivity lists the preset ones). */
    fun isPreset(): Boolean = enabled

    /** The colour stored under [key] (ThemeActivity's page indicator). */
    fun getColor(key: String?): Int = getInt(key)

    /**
     * Keys are plain string concatenations, so a key built by put and one built by find must match
     * exactly; a missing key reads back as null.
     */
    private val store = HashMap<String?, Any>()
    /**
     * Decoded resource bitmaps by resource id, shared by every view that asks for the same id.
     */
    private val resourceBitmaps = HashMap<Int, Bitmap?>()
    /**
     * Bitmaps returned by processBitmap, cached under the key getViewKey gives for a view.
     */
    private val viewBitmaps = HashMap<Any, Bitmap>()

    fun putValue(key: String?, value: Any) {
        store[key] = value
    }

    fun getValue(key: String?): Any? {
        return store[key]
    }

    fun getInteger(key: String?): Int? {
        return getValue(key) as Int?
    }

    /**
     * An absent key gives -1, which loadBitmap treats as no bitmap; a stored value that is not an
     * Int makes the cast throw.
     */
    fun getInt(key: String?): Int {
        val v = getValue(key)
        return if (v != null) v as Int else -1
    }

    /**
     * Int values are widened, so a size stored as 12 reads back as 12.0f.
     */
    fun getFloat(key: String?): Float? {
        val v = getValue(key)
        return if (v is Int) v.toFloat() else v as Float?
    }

    fun getFloat(key: String, suffix: String): Float? {
        val v = getValue(key + suffix)
        return if (v is Int) v.toFloat() else v as Float?
    }

    fun getString(key: String?): String? {
        return getValue(key) as String?
    }

    fun getTextStyle(key: String?): Token? {
        return getValue(key) as Token?
    }

    fun put(key: String, isSelected: Boolean, category: ColorRole?, value: Any) {
        // Same selection suffix as suffixFor; the category goes last, matching the key, selection,
        // view state form that find tries.
        var k = key + (if (isSelected) StringPair.unscramble("") else Cursor.unscrambleText(""))
        if (category != null) k += category
        store[k] = value
    }

    fun put(key: String, isSelected: Boolean, itemType: ButtonRole?, viewState: ColorRole?, value: Any) {
        val k =
            key + suffixFor(isSelected) + (if (itemType != null) itemType.toString() else "") + (if (viewState != null) viewState.toString() else "")
        store[k] = value
    }

    /**
     * Stores without the selection suffix, so find reaches this value whether or not the view is
     * selected.
     */
    fun put(key: String, itemType: ButtonRole?, viewState: ColorRole?, value: Any) {
        val k =
            key + (if (itemType != null) itemType.toString() else "") + (if (viewState != null) viewState.toString() else "")
        store[k] = value
    }

    fun put(key: String, type: DisplayMode, value: Any) {
        putValue(key + type, value)
    }

    fun putTag(key: String, tag: String, value: Any) {
        store[key + tag] = value
    }

    /**
     * Gives -1 when neither the moded key nor the bare key holds a value.
     */
    fun findInt(key: String, type: DisplayMode?): Int {
        val v = findValue(key, type)
        return if (v != null) v as Int else -1
    }

    fun findFloat(key: String, type: DisplayMode): Float? {
        val v = findValue(key, type)
        return if (v is Int) v.toFloat() else v as Float?
    }

    /**
     * Looks the key up with the view's own item type, selection, category and view state.
     */
    fun findColor(key: String, vibrating: VibratingView): Int? {
        val v = find(key, vibrating)
        return v as Int?
    }

    /**
     * Default factor for text style weights; getScaledTextStyle multiplies by it, and subclasses
     * may override it.
     */
    open fun getDensity(): Float {
        return DensityScaler.instance.getScaleFactorY(ColorScheme.base)
    }

    open fun getFontScale(): Float {
        return DensityScaler.instance.getScaleFactor(ColorScheme.base)
    }

    fun createPaint(): Paint {
        val p = Paint()
        // Assigning replaces all flags, leaving anti-aliasing as the only one set.
        p.flags = Paint.ANTI_ALIAS_FLAG
        return p
    }

    /**
     * The measuring, layout and drawing hooks each theme subclass implements; this class itself
     * only stores values and caches bitmaps.
     */
    abstract fun measure(textView: SegmentedTextView?, flags: Boolean): PointF
    abstract fun layoutBounds(mode: CalcMode2?, itemType: Direction?, itemIndex: Int, viewId: Int, isWideGroup: Boolean, isNumericKey: Boolean, isOpKey: Boolean): RectF
    /**
     * With the default null key, loadBitmap skips the per-view cache and returns the shared
     * resource bitmap unchanged.
     */
    open fun getViewKey(v: View?): Any? = null
    open fun processBitmap(v: View?, bm: Bitmap?): Bitmap? = null
    abstract fun drawCell(canvas: Canvas, width: Int, top: Int, bottom: Int, isHeader: Boolean)
    abstract fun drawHeader(canvas: Canvas, v: DisplayPanelView?)
    abstract fun drawFooter(canvas: Canvas, v: ScalableTextView?)
    abstract fun drawSelection(canvas: Canvas, textView: SegmentedTextView?, itemIndex: Int, startIndex: Int, spanCount: Int)
    abstract fun drawItem(canvas: Canvas, item: VibratingView?)
    abstract fun drawLabel(canvas: Canvas, view: CanvasView?)
    abstract fun drawWindowBackground(canvas: Canvas, view: View?)
    abstract fun drawText(canvas: Canvas, item: VibratingView?)
    abstract fun drawBackground(canvas: Canvas, item: VibratingView?)

    fun loadBitmap(id: Int, v: View?): Bitmap? {
        // -1 is what getInt and findInt return for a missing key, so an unset resource yields no
        // bitmap.
        if (id == -1) return null
        val ctx = DensityScaler.instance.getCalculatorActivity()!!
        val key = getViewKey(v)
        // A processed bitmap cached for this view wins over the shared one.
        if (key != null && viewBitmaps[key] != null) return viewBitmaps[key]
        // Each resource id is decoded once with the calculator activity's resources and kept for
        // later calls.
        var bm = resourceBitmaps[id]
        if (bm == null) {
            bm = BitmapFactory.decodeResource(ctx.resources, id)
            resourceBitmaps[id] = bm
        }
        // Only a non-null processBitmap result is cached and returned; otherwise the shared bitmap
        // comes back.
        if (key != null) {
            val s = processBitmap(v, bm)
            if (s != null) {
                viewBitmaps[key] = s
                return s
            }
        }
        return bm
    }

    fun loadBitmap(key: String?, v: View): Bitmap? {
        // The cast needs an Int under the key; unlike getInt, there is no -1 fallback.
        val id = getValue(key) as Int
        return loadBitmap(id, v)
    }

    /**
     * Recycles both caches and empties them, so the next loadBitmap decodes afresh; bitmaps handed
     * out before this call must no longer be drawn.
     */
    fun recycleBitmaps() {
        for (bm in viewBitmaps.values) bm.recycle()
        viewBitmaps.clear()
        for (bm in resourceBitmaps.values) bm!!.recycle()
        resourceBitmaps.clear()
    }

    companion object : Limits {
        /**
         * Fixed opaque colours built with Color.rgb, so their alpha is 255.
         */
        @JvmStatic
        val slateColor = Color.rgb(96, 112, 145)

        @JvmStatic
        val lightBlueColor = Color.rgb(173, 198, 255)

        @JvmStatic
        val greyColor = Color.rgb(188, 197, 212)

        @JvmStatic
        val blueColor = Color.rgb(73, 93, 141)

        // The same four colours under the names the themes read them by (Limits).
        override val minSize get() = slateColor
        override val maxSize get() = lightBlueColor
        override val defaultSize get() = greyColor
        override val stepSize get() = blueColor
    }

    /**
     * Both put and find use this suffix, so a value stored as selected is found only by selected
     * lookups before the fallbacks.
     */
    fun suffixFor(selected: Boolean): String =
        if (selected) StringPair.unscramble("") else Cursor.unscrambleText("")

    // Tries the most specific key first, then drops the selection suffix,
    // the item type and the view state in turn, ending with the bare key.
    fun find(
        key: String,
        isSelected: Boolean,
        itemType: ButtonRole?,
        viewState: ColorRole?
    ): Any? {
        val sel = suffixFor(isSelected)
        // For key bg and a selected button with type T and state S, the order is bg+sel+T+S,
        // bg+T+S, bg+sel+S, bg+S, bg+sel+T, bg+T, bg+sel, then bg; the first non-null value wins.
        if (viewState != null) {
            if (itemType != null) {
                store["$key${sel}$itemType$viewState"]?.let { return it }
                store["$key$itemType$viewState"]?.let { return it }
            }
            store["$key${sel}$viewState"]?.let { return it }
            store["$key$viewState"]?.let { return it }
        }
        if (itemType != null) {
            store["$key${sel}$itemType"]?.let { return it }
            store["$key$itemType"]?.let { return it }
        }
        return store["$key${sel}"] ?: store[key]
    }

    fun findKeyed(key: String, itemType: ButtonRole?, isSelected: Boolean, viewState: ColorRole?): Int? {
        return find(key, isSelected, itemType, viewState) as Int?
    }

    fun find(base: String, style: Constants?, isSelected: Boolean, itemType: ButtonRole?, viewState: ColorRole?): Any? {
        // A style-specific value beats every other form: base+style+viewState, then base+style,
        // and only then the selection, item type and view state fallbacks.
        viewState?.let {
            store[base + style + it]?.let { return it }
        }
        return store[base + style] ?: find(base, isSelected, itemType, viewState)
    }

    fun find(key: String, view: VibratingView): Any? {
        return find(key, view.itemType, view.isSelected, view.itemCategory, view.viewState)
    }

    fun findValue(key: String, type: DisplayMode?): Any? {
        // The display-mode form is tried first, then the bare key as the default.
        return store[key + type] ?: store[key]
    }

    fun getTextStyle(key: String, type: DisplayMode?): Token? {
        return findValue(key, type) as Token?
    }

    /** [getPaint] as the hint view calls it. */
    fun createTextPaint(key: String, colorKey: String?, type: DisplayMode?, scale: Float): Paint = getPaint(key, colorKey, type, scale)

    /** A size value of the theme, as the hint view reads it. */
    fun getValue2(key: String?): Float = getFloat(key)!!

    fun getScaledTextStyle(key: String, type: DisplayMode?): Token {
        val style = findValue(key, type) as Token
        // Returns a new Token rather than changing the stored one, with only the weight scaled by
        // getDensity.
        return Token(style.text, style.group, style.weight * getDensity())
    }

    /**
     * Text size is the style weight times getDensity times scale, so weight 14, density 2 and
     * scale 1.5 give 42. With no colour under colorKey, the paint keeps its default colour.
     */
    fun getPaint(key: String, colorKey: String?, type: DisplayMode?, scale: Float): Paint {
        val style = getScaledTextStyle(key, type)
        val color = getInteger(colorKey)
        val p = createPaint()
        p.setTypeface(Typeface.create(style.text, style.group))
        p.setTextSize(style.weight * scale)
        if (color != null) p.color = color
        return p
    }
}
