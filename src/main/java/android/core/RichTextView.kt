/*
 * Renders a string as a vertical stack of child views, one for each segment between "##" markers.
 * setText stores the string and calls render. render clears old children, trims each segment and
 * prepends the optional prefix. It then builds either an image view for an "image" tag or a
 * CsvDialogView that wraps a RichTextLayout. Prefix, font family and text size are read only
 * during render, so their setters take effect at the next setText.
 */
package android.core

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

open class RichTextView(
    context: Context?,
    private val style: ColorScheme
) : LinearLayout(context) {

    init {
        this.orientation = VERTICAL
    }

    private var text: String? = null
    private var ready: Boolean = false
    private var prefix: String? = null
    private var fontFamily: String = "sans-serif"
    /**
     * Starts from the DensityScaler dimension for the item factory's default level; setTextSize
     * overwrites it with the given integer as a float.
     */
    private var textSize = DensityScaler.instance.getAttrDimensionPixels(CsvDialogView.itemFactory.defaultLevel())

    fun createImageView(s: String?): ImageView {

        val ctx = this.context
        val img = ImageView(ctx)
        img.adjustViewBounds = true
        val d = DensityScaler.instance
        val scale = TagDefinition.imageScale
        img.setPadding(
            0, d.dpToPx(scale.padding!!.top).toInt(),
            0, d.dpToPx(scale.padding!!.bottom).toInt()
        )
        // The source string must be non-null, and the bitmap is loaded from it through
        // RichTextLayout.utils.
        img.setImageBitmap(RichTextLayout.utils.loadBitmap(s!!))
        val p = LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        p.gravity = Gravity.CENTER_HORIZONTAL
        img.layoutParams = p
        return img
    }

    fun render() {

        // Clearing first makes each setText replace the earlier views instead of appending to
        // them.
        if (childCount > 0) {
            removeAllViews()
        }
        // text must be set before rendering; a null value fails the !! assertion.
        val src = text!!
        val len = src.length
        var i = 0
        var segBegin: Int
        // Example: "a##b" gives segments "a" and "b". A trailing "##" adds no empty view, but
        // "##a" gives an empty first segment and then "a".
        while (i < len) {

            segBegin = i
            i = src.indexOf("##", i)
            if (i == -1) i = len
            var s = src.substring(segBegin, i)

            // Trim control characters and spaces from both ends of the segment
            var f = 0
            var l = s.length - 1
            var fromEnd = false
            while (f <= l) {
                val ch = s[if (!fromEnd) f else l]
                val gap = ch.code <= 32
                if (!fromEnd) {
                    if (gap) f++ else fromEnd = true
                } else {
                    if (gap) l-- else break
                }
            }
            // l was an inclusive index, so it becomes an exclusive end. An all-blank segment ends
            // with f and l both equal to its length, which gives an empty string.
            l++
            s = s.subSequence(f, l).toString()
            if (prefix != null) {
                // The prefix is added after trimming, so the tag check below sees the prefixed
                // text.
                s = prefix + s
            }

            var v: View? = null
            if (RichTextLayout.utils.isTagged(s)) {

                val tag = RichTextLayout.utils.tagName(s)

                when (tag) {

                    "image" -> {

                        v = createImageView(RichTextLayout.utils.tagValue(s))
                    }
                }
            }

            if (v == null) {

                v = createTextView(s)
            }

            // Skips the two-character delimiter; after the last segment this pushes i to len or
            // past it, which ends the loop.
            i += 2
            addView(v)
        }

        // Replaced on every render, overriding any layout params a caller set.
        layoutParams = FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
    }

    open fun reset() {}

    fun setText(s: String?) {

        text = s
        this.render()
    }

    fun createTextView(s: String): CsvDialogView {

        val ctx = this.context
        val content = RichTextLayout(
            style, s,
            fontFamily,
            "sans-serif-condensed",
            "Times New Roman",
            textSize,
            "211",
            null,
            0
        )
        // Each text segment is parsed with a comma delimiter and shown through a CsvDialogView
        // that fills the width.
        content.setDelimiter(',')
        val v = CsvDialogView(ctx, style)
        v.setContent(content)
        v.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        return v
    }

    fun setPrefix(value: String?) {
        this.prefix = value
    }

    fun setFontFamily(fontFamily: String) {
        this.fontFamily = fontFamily
    }

    fun setTextSize(size: Int) {
        this.textSize = size.toFloat()
    }

    companion object {

    }
}
