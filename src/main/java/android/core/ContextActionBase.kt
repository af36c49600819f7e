package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

/**
 * A view that shows a styled text ([RichTextLayout]) in the colours of its screen part. A subclass
 * acts on a tap ([execute]): a link, a mail address, a help page. A plain one takes taps only when
 * it is made selectable, so a menu row around it gets them otherwise.
 */
open class ContextActionBase(context: Context?, val theme: Theme) : View(context) {

    private var content: RichTextLayout? = null

    private var filled = false

    init {
        setOnClickListener { execute() }
        isClickable = javaClass != ContextActionBase::class.java
    }

    /** What a tap does; a plain text does nothing. */
    open fun execute() {
    }

    fun setContent(layout: RichTextLayout?) {
        content = layout
        layout?.setFilled(filled)
        requestLayout()
        invalidate()
    }

    fun bindLayout(layout: RichTextLayout?) = setContent(layout)

    fun setDefaults(layout: RichTextLayout?) = setContent(layout)

    fun getContent(): RichTextLayout? = content

    fun getRichTextLayout(): RichTextLayout? = content

    fun setOptions(layout: RichTextLayout?) = setContent(layout)

    /** Shows [text] (with style markup) in the text size of the items. */
    fun setText(text: String?) {
        val layout = content
        if (layout != null) {
            layout.setText(text)
            setContent(layout)
        } else {
            val size = DensityScaler.instance.getAttrDimensionPixels(defaultLevel())
            setContent(RichTextLayout(theme, text, size, "", null, 0))
        }
    }

    fun setSelectable(selectable: Boolean) {
        isClickable = selectable
        isFocusable = selectable
    }

    /** The paint behind the text, when the text is drawn on a background. */
    val backgroundPaint: Paint?
        get() = content?.backgroundPaint

    fun setFilled(filled: Boolean) {
        this.filled = filled
        content?.setFilled(filled)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val layout = content
        if (layout == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        layout.layoutText()
        val width = layout.getContentWidth().toInt() + paddingLeft + paddingRight
        val height = layout.getTotalHeight().toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        content?.render(canvas, paddingLeft.toFloat(), paddingTop.toFloat())
    }

    companion object {
        @JvmStatic
        val itemFactory: ItemFactory get() = ItemFactory

        /** The text appearance of the items. */
        @JvmStatic
        fun defaultLevel(): Int = android.R.attr.textAppearanceMedium

        /** A row showing the text of [key] and then [value], in [size] and the palette colour [colorKey]. */
        @JvmStatic
        fun createRow(context: Context, key: String, value: String, size: Float, colorKey: String): ContextActionBase {
            val row = ContextActionBase(context, ColorScheme.DEFAULT)
            row.setContent(RichTextLayout(ColorScheme.DEFAULT, AppContext.format(key) + " " + value, size, colorKey, null, 0))
            return row
        }
    }
}
