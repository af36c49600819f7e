package android.core

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatButton

open class CellView(context: Context?, var style: ColorScheme?) : AppCompatButton(context!!) {

    @JvmField var fixedSize: Int = -1
    @JvmField var defaultSize: Int = 0
    @JvmField var zoom: Float = 0f
    @JvmField var scale: Int = 0

    @JvmField var spacingY: Int = 0
    @JvmField var halfWidth: Int = 0
    @JvmField var insetRight: Int = 0
    @JvmField var insetBottom: Int = 0
    @JvmField var halfHeight: Int = 0
    @JvmField var wide: Boolean = false

    init {
        initView()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val metrics = KeypadMetrics
        val dimensions = metrics.dimensionsFor(style)
        val keypad = findKeypad(this)
        var mode = keypad!!.mode()
        if (mode == KeypadMode.AUTO) {
            mode = KeypadMode.BASIC
        }
        val keyWidth = dimensions!!.dimension(if (wide) "30" else "39", mode) * zoom
        val keyHeight = dimensions.dimension(if (wide) "31" else "40", mode)
        val gapX = dimensions.dimension(if (wide) "33" else "41", mode)
        val gapY = dimensions.dimension(if (wide) "34" else "42", mode)
        val scaleX = metrics.horizontalScale(style)
        val scaleY = metrics.verticalScale(style)
        val gapWidthPx = gapX * scaleX
        val gapHeightPx = gapY * scaleY
        val cellWidth = (keyWidth + extraWidth(this, wide)) * scaleX
        val exactWidth = cellWidth * scale + scale * gapWidthPx
        var measuredWidth = exactWidth.toInt()
        val widthRemainder = exactWidth - measuredWidth
        val column = resolveSize()
        // Adds the leftover pixel on the cells where the accumulated fraction crosses a whole pixel
        if ((column * widthRemainder).toInt() < (widthRemainder * (column + 1)).toInt()) {
            measuredWidth++
        }
        val exactHeight = keyHeight * scaleY + gapHeightPx
        var measuredHeight = exactHeight.toInt()
        val heightRemainder = exactHeight - measuredHeight
        val row = spacingY
        if ((row * heightRemainder).toInt() < (heightRemainder * (row + 1)).toInt()) {
            measuredHeight++
        }
        if (mode != KeypadMode.BASIC && mode != KeypadMode.COMPACT) {
            halfWidth = (gapWidthPx / 2).toInt()
            halfHeight = (gapHeightPx / 2).toInt()
            insetRight = gapWidthPx.toInt() - halfWidth
            insetBottom = gapHeightPx.toInt() - halfHeight
        } else {
            halfWidth = (gapWidthPx / 2).toInt()
            halfHeight = 0
            insetRight = gapWidthPx.toInt() - halfWidth
            insetBottom = gapHeightPx.toInt()
        }
        setMeasuredDimension(
            View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY)
        )
    }

    // The cell's place in its keypad grid and its form, as the keypad views set them: its column
    // (setIndex wins over setColumn) and row, which spread the leftover pixels, and its span in columns
    fun setColumn(column: Int) {
        defaultSize = column
    }

    fun setIndex(column: Int) {
        fixedSize = column
    }

    fun setRow(row: Int) {
        spacingY = row
    }

    fun setSpan(span: Int) {
        scale = span
    }

    /** Whether the cell takes the wide key's sizes. */
    fun setSecondary(wide: Boolean) {
        this.wide = wide
    }

    fun setCompact(wide: Boolean) = setSecondary(wide)

    fun setHighlighted(wide: Boolean) = setSecondary(wide)

    fun resolveSize(): Int {
        if (fixedSize == -1) {
            return defaultSize
        } else {
            return fixedSize
        }
    }

    fun getInnerRight(): Int {
        return width - insetRight
    }

    fun getInnerBottom(): Int {
        return height - insetBottom
    }

    // The box inside the gaps to the neighbouring keys, which the themes draw the key in.
    fun getContentLeft(): Int = halfWidth

    fun getContentTop(): Int = halfHeight

    fun getContentRight(): Int = getInnerRight()

    fun getContentBottom(): Int = getInnerBottom()

    private fun initView() {
        setFocusable(false)
        setFocusableInTouchMode(false)
        setClickable(false)
        setBackgroundDrawable(null)
        zoom = 1.0f
        scale = 1
        fixedSize = -1
    }

    companion object {
        // Walks up the view hierarchy to the enclosing keypad layout
        private fun findKeypad(view: CellView): KeypadLayout? {
            var parent = view.parent
            while (parent != null) {
                val keypad = parent as? KeypadLayout
                if (keypad != null) {
                    return keypad
                }
                parent = parent.parent
            }
            return null
        }

        // Extra key width added before horizontal scaling
        fun extraWidth(view: CellView, wide: Boolean): Float {
            return 0f
        }

        /** [extraWidth] for any view measured as a key (the result pages' scalable labels): a cell's extra width. */
        @JvmStatic
        fun measureCell(view: View, wide: Boolean): Float = if (view is CellView) extraWidth(view, wide) else 0f
    }
}

/** The mode a keypad measures its keys in: the palette qualifier it draws with. */
private fun KeypadLayout.mode(): KeypadMode = renderContext
