package android.core

import android.content.Context
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import androidx.appcompat.widget.AppCompatTextView

/**
 * ScalableTextView - Cell View with Scaling Support
 *
 * Text view for a cell whose size and drawing come from the scale style
 * of its color scheme. It can be measured in a normal or an expanded mode.
 *
 * Features:
 * - Normal and expanded measuring
 * - Touch handling delegated to a touch handler
 * - Display state management
 * - Model-based label building
 */
class ScalableTextView(
        context: Context?,
        private val touchHandler: VibratingView,  // Touch handler
        private val styleConfig: ColorScheme) : AppCompatTextView(context!!) {
    var model: CellType? = null            // Cell type
    var label: String? = null                    // Text
    var expanded = false                // Expanded mode

    var callback: RichTextLayout? = null    // Span callback

    /**
     * Measures the view dimensions with scaling applied.
     * Width = (style metrics + cell width) * text scale * scale factor
     * Height = style metric * vertical scale factor
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val os: BaseRenderer = ScreenUtils.instance.getScaleStyle(styleConfig)!!
        val i: Int = os.getInt(if (expanded) "" else "")
        val i1: Int = os.getInt("")
        val i2: Int = os.getInt(if (expanded) "" else "")
        val d = ScreenUtils.instance.getScaleFactor(styleConfig)
        val i3 = CalcButton.measureCell(this, expanded)
        val i4: Float = this.touchHandler.zoom
        val counts = (i + i2 + i3) * i4 * d
        val dy = ScreenUtils.instance.getScaleFactorY(styleConfig)
        this.setMeasuredDimension(
                View.MeasureSpec.makeMeasureSpec(counts.toInt(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((i1 * dy).toInt(), View.MeasureSpec.EXACTLY))
    }

    /**
     * Hands touch events to the touch handler.
     *
     * @param me The motion event
     * @return true if handled
     */
    override fun onTouchEvent(me: MotionEvent): Boolean {
        return this.touchHandler.onTouchEvent(me)
    }

    /**
     * Checks if this cell can be drawn.
     *
     * @return true if the host accepts this cell's operator
     */
    fun canDraw(): Boolean {
        val controllerApi: ControllerApi = this.findHost()!!
        return controllerApi.accepts(this.getModelKind())
    }

    /**
     * Draws the text with the configured scaling style.
     * Multiline cells are only drawn when the host accepts them.
     *
     * @param canvas The canvas to draw on
     */
    override fun onDraw(canvas: Canvas) {
        val os: BaseRenderer? = ScreenUtils.instance.getScaleStyle(styleConfig)
        if (this.model!!.isMultiline && !this.canDraw()) return

        os!!.drawFooter(canvas, this)
    }

    /**
     * Finds the controller API to query display state and layout info.
     * Walks up the view hierarchy to find a BaseCalcView with a renderer or uses the session controller.
     *
     * @return the ControllerApi for state queries
     */
    fun findHost(): ControllerApi? {
        var parent: ViewParent? = this.getParent()
        while (parent != null) {
            if (parent is BaseCalcView) {
                val renderer: ControllerApi? = parent.renderer
                if (renderer != null) {
                    return renderer
                }
            }
            parent = parent.getParent()
        }
        return BaseController.instance
    }

    // ------------------------------------------------
    //  Public Helpers
    // ------------------------------------------------

    /**
     * Sets the model and text, building the displayed label.
     *
     * @param m The cell type model
     * @param s The button text
     */
    fun bindModel(m: CellType, s: String?) {
        this.model = m
        this.label = s

        val charSequence: CharSequence =
                LocaleText.instance.buildLabel(m, s, true, false, false)
        this.setText(charSequence)
        this.invalidate()
    }

    /** [bindModel] as the keypad views call it. */
    fun render(m: CellType, s: String?) = bindModel(m, s)

    /** Sets the expanded mode, in the setter form the keypad views call. */
    @JvmName("applyExpanded")
    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }

    /**
     * Gets the operator of this cell.
     *
     * @return the Operator
     */
    fun getModelKind(): Operator = this.model!!.operator

    fun getLayoutInfo(): LayoutInfo = this.model!!.layoutInfo

    fun getDisplayState(): ColorRole {
        if (!this.canDraw()) {
            return ColorRole.INACTIVE
        }
        return ColorRole.ACTIVE
    }
}
