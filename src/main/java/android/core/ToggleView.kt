/*
 * A button for one of the two dark-mode choices that draws a centered localized label and fills
 * itself when the stored setting matches its own value. Pressing it saves the setting, tells the
 * listener and redraws the linked toggles so their fill follows the new choice. setDualView must
 * be called before the first press, because onPressed dereferences the listener.
 */
package android.core

import android.content.Context
import android.graphics.Canvas

class ToggleView(context: Context, private val darkMode: Boolean) :
        BaseButton(context, Theme.DEFAULT) {
    companion object

    /**
     * Built on the first access of label and reused after that.
     */
    private var cachedLabel: RichTextLayout? = null
    var listener: FlagListener? = null
    private val label: RichTextLayout
        get() {
            if (cachedLabel == null) {
                val lr = LocaleText.getInstance()
                // The label text depends on which choice this toggle stands for.
                val text =
                        lr.format2(if (darkMode) CellValue.decodeString("") else ModelHolder.decodeXor(""),
                        *arrayOfNulls<Any>(0))
                val textSize =
                        ScreenUtils.getInstance()
                                .getAttrDimensionPixels(android.R.attr.textAppearanceMedium)
                cachedLabel =
                        RichTextLayout(
                                Theme.DEFAULT,
                                text,
                                "sans-serif",
                                "sans-serif",
                                "Times New Roman",
                                textSize,
                                "",
                                null,
                                0,
                        )
                // Laid out once here, so contentWidth and totalHeight are ready when drawing.
                cachedLabel!!.layoutText()
            }
            return cachedLabel!!
        }

    /** The other toggles of the same choice: they redraw (their fill shows the choice) when this one is pressed. */
    private var linked: List<ToggleView> = emptyList()

    fun setLinked(views: List<ToggleView>) {
        linked = views
    }

    /** The view pair that this toggle switches. */
    fun setDualView(view: DualViewLayout) {
        listener = view
    }

    override fun onPressed() {
        AppSettings2.instance.setDarkMode(darkMode)
        // Throws if no listener has been set.
        listener!!.onFlagChanged(darkMode)
        linked.forEach { it.invalidate() }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The view is five item units wide and one tall plus padding, forced exactly whatever the
        // parent's measure specs ask for.
        val itemSize = ScreenUtils.getInstance().dpToPx(density * 22f)
        val w = paddingLeft + 5f * itemSize + paddingRight
        val h = paddingTop + itemSize + paddingBottom
        setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(w.toInt(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h.toInt(), MeasureSpec.EXACTLY),
        )
    }

    override fun hasFill(): Boolean {
        return AppSettings2.instance.isDarkMode == darkMode
    }

    override fun drawContent(canvas: Canvas) {
        val r = label
        val areaW = width - paddingLeft - paddingRight
        val areaH = height - paddingTop - paddingBottom

        // Centers the label inside the padded area.
        val x = paddingLeft + (areaW - r.contentWidth) / 2f
        val y = paddingTop + (areaH - r.totalHeight) / 2f
        r.render(canvas, x, y)
    }
}
