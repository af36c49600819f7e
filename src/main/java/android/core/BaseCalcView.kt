/*
 * Base keypad layout: subclasses report the keypad's size at scale 1 (measureBaseSize) and size
 * their keys for the current scale (applyMeasuredSize), while this class records bound keys and
 * drives the scaling. bindAnchor files each key's cells and views in two maps keyed by operator,
 * and copies the button into every anchor field whose operator it carries. In onMeasure an
 * AUTO_SIZE keypad turns a changed available size into per-axis ratios for DensityScaler. Every
 * scheme then reports its base size times DensityScaler's factors as an exact size. Detaching
 * clears the scheme's scale for every scheme but DEFAULT.
 */
package android.core

import android.content.Context
import android.graphics.Point
import android.graphics.PointF
import android.view.View
import android.widget.LinearLayout

/**
 * Layout that binds key views to operators and, in auto-size mode, scales itself to fit its measure spec.
 */
abstract class BaseCalcView(context: Context) : LinearLayout(context) {
    /**
     * Each anchor holds the button from the latest bindAnchor call with a cell carrying a matching
     * operator, and stays null until such a key is bound; anchorC alone also has a public setter.
     */
    var anchorE: VibratingView? = null
        private set
    var anchorC: VibratingView? = null
    var anchorG: VibratingView? = null
        private set
    var anchorH: VibratingView? = null
        private set
    var anchorB: VibratingView? = null
        private set
    var anchorA2: VibratingView? = null
        private set
    var anchorHSlot: VibratingView? = null
        private set
    var anchorL: VibratingView? = null
        private set
    var anchorM: VibratingView? = null
        private set
    var anchorZ: VibratingView? = null
        private set
    var anchorO: VibratingView? = null
        private set
    private var anchorN: VibratingView? = null
    var anchorA: VibratingView? = null
        private set
    var anchorD: VibratingView? = null
        private set
    var anchorG2: VibratingView? = null
        private set
    var anchorQ: VibratingView? = null
        private set
    var anchorDd: VibratingView? = null
        private set
    var anchorV2: VibratingView? = null
        private set
    var anchorK: VibratingView? = null
        private set
    private var anchorF2: VibratingView? = null
    var anchorU: VibratingView? = null
        private set
    var anchorI: VibratingView? = null
        private set

    var xScale = 0f
    var yScale = 0f

    // Extra width each key column gets when one grid is narrower than the other (the subclasses' measure
    // sets them; the keys read them through ViewParentLookup): the main grid's, and the second grid's.
    private var mainColumnExtra = 0f
    private var secondColumnExtra = 0f
    /**
     * cachedHeight reads the main grid's extra and cachedWidth the second grid's; setCachedHeight
     * writes the first, while setColumnStretch, setTabColumnExtra and setExtraWidth all write the
     * second.
     */
    val cachedHeight: Float get() = mainColumnExtra
    val cachedWidth: Float get() = secondColumnExtra

    fun setCachedHeight(extra: Float) { mainColumnExtra = extra }

    fun setColumnStretch(extra: Float) { secondColumnExtra = extra }

    fun setTabColumnExtra(extra: Float) = setColumnStretch(extra)

    fun setExtraWidth(extra: Float) = setColumnStretch(extra)

    /**
     * Available size at the last AUTO_SIZE rescale; both start at 0 and resetSizes zeroes them, so
     * the next AUTO_SIZE measure rescales unless the new size is within 2 pixels of zero.
     */
    private var lastWidth = 0f
    private var lastHeight = 0f
    /**
     * Both maps are keyed by the cell's keyOperator, so binding a second cell with the same
     * operator replaces the first one's entry or view; LinkedHashMap keeps the first insertion's
     * position.
     */
    private val entries: MutableMap<Operator, CellType> = LinkedHashMap()
    private val views: MutableMap<Operator, View> = LinkedHashMap()
    /**
     * The JVM accessors are renamed to behaviorValue so they don't clash with the explicit
     * getBehavior and setBehavior methods below, which subclasses may override.
     */
    @get:JvmName("behaviorValue")
    @set:JvmName("behaviorValue")
    var behavior: ViewSettings? = null

    /** The keypad layout this view shows, in the setter and getter forms its callers use. */
    open fun setBehavior(b: ViewSettings?) {
        behavior = b
    }

    open fun getBehavior(): ViewSettings? = behavior
    var colorScheme: ColorScheme? = null

    /** The screen part the keypad is scaled and styled as ([colorScheme]), as the keypad views name it. */
    val variant: ColorScheme? get() = colorScheme
    val environment: ColorScheme? get() = colorScheme

    fun getTheme(): ColorScheme? = colorScheme

    fun setMode(scheme: ColorScheme?) {
        colorScheme = scheme
    }

    init {
        resetMeasureState()
    }

    private fun resetMeasureState() {
        renderer = null
        xScale = 0f
        yScale = 0f
    }

    open val renderContext: DisplayMode
        get() = behavior!!.getDisplayMode()

    /**
     * Renamed on the JVM, as rendererOf is below, so neither clashes with its property's getter;
     * it throws while behavior is null.
     */
    @JvmName("renderContextOf")
    fun getRenderContext(): DisplayMode = renderContext

    /**
     * Prefers this view's renderer and falls back to BaseEditor.getMode(); if both are null the !!
     * throws.
     */
    val getOrDefaultLocale: ControllerApi
        get() {
            val current = renderer
            if (current != null) return current
            return BaseEditor.getMode()!!
        }

    /**
     * A null secondary only checks the primary; for example, a primary with ANCHOR_L and a
     * secondary with ANCHOR_M match both ANCHOR_L and ANCHOR_M.
     */
    fun matchesSlot(cell: CellType, altCell: CellType?, operator: Operator): Boolean {
        return (cell.keyOperator == operator
            || ((altCell != null)
            && (altCell.keyOperator == operator)))
    }

    var renderer: ControllerApi? = null

    @JvmName("rendererOf")
    fun getRenderer(): ControllerApi? = renderer

    fun resetSizes() {
        lastWidth = 0f
        lastHeight = 0f
    }

    /**
     * Only an AUTO_SIZE keypad rescales, and only when the width mode is AT_MOST or EXACTLY, since
     * UNSPECIFIED carries no usable size; the height is read without checking its mode.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if ((colorScheme === ColorScheme.AUTO_SIZE)) {
            val mode: Int = MeasureSpec.getMode(widthMeasureSpec)
            if ((mode == MeasureSpec.AT_MOST) || (mode == MeasureSpec.EXACTLY)) {
                val size: Point = Point(
                    MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.getSize(heightMeasureSpec)
                )
                // Rescale only once the available size moved by more than two pixels.
                if ((size.x > lastWidth + 2) || (size.x < lastWidth - 2)
                    || (size.y > lastHeight + 2) || (size.y < lastHeight - 2)
                ) {
                    // With lastWidth 1080, a width of 1082 keeps the old scale while 1083
                    // rescales. The scale is set first, then the subclass resizes its keys for it,
                    // then forceLayout marks the view for layout.
                    lastWidth = size.x.toFloat()
                    lastHeight = size.y.toFloat()

                    applyPointScale(size)
                    applyMeasuredSize()
                    forceLayout()
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Base size times the scheme's per-axis factors, truncated to whole pixels: a base of 300
        // by 400 with factors 1.5 and 1.2 gives 450 by 480, replacing what LinearLayout measured.
        val measured: PointF = measureBaseSize()
        measured.x = (measured.x * DensityScaler.getScaleFactor(colorScheme))
        measured.y = (measured.y * DensityScaler.getScaleFactorY(colorScheme))
        setMeasuredDimension(
            MeasureSpec.makeMeasureSpec(measured.x.toInt(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(measured.y.toInt(), MeasureSpec.EXACTLY)
        )
    }

    abstract fun measureBaseSize(): PointF

    abstract fun applyMeasuredSize()

    /** The keypad's size at scale 1, as the calculator view reads it when it fits the keypad to the screen. */
    val baseSize: PointF
        get() = measureBaseSize()

    /** Sizes the keys again for the scale just set. */
    fun relayout() {
        applyMeasuredSize()
        requestLayout()
    }

    /** The screen part the keypad draws as (its scale and palette). */
    fun setScreen(screen: ColorScheme?) {
        colorScheme = screen
    }

    /**
     * Ratio of available to base size on each axis: 900 by 600 against a base of 300 by 400 gives
     * 3 and 1.5, handed to setScaleClamped as they are.
     */
    fun applyPointScale(point: Point) {
        val base: PointF = measureBaseSize()
        val xRatio = point.x / base.x
        val yRatio = point.y / base.y
        DensityScaler
            .setScaleClamped(colorScheme, xRatio, yRatio)
    }

    /**
     * The primary cell and button are always recorded; a secondary cell is recorded when present,
     * but its view only when a label is given. Each anchor check runs on its own, so one button
     * can fill several anchors (ANCHOR_B fills two), and paired operators such as ANCHOR_H and
     * ANCHOR_H_ALT fill the same one.
     */
    fun bindAnchor(primary: CellType, secondary: CellType?, button: VibratingView, label: ScalableTextView?) {
        putEntry(primary)
        putViewForSlot(primary, button)
        if ((secondary != null)) {
            putEntry(secondary)
            if ((label != null)) putViewForSlot(secondary, label)
        }

        if ((matchesSlot(primary, secondary, Operator.ANCHOR_C))) anchorC = button
        if ((matchesSlot(primary, secondary, Operator.ANCHOR_E))) anchorE = button
        if ((matchesSlot(primary, secondary, Operator.ANCHOR_B))) {
            anchorF2 = button
        }
        if ((matchesSlot(primary, secondary, Operator.ANCHOR_H) ||
                matchesSlot(primary, secondary, Operator.ANCHOR_H_ALT))) {
            anchorH = button
        }
        if ((matchesSlot(primary, secondary, Operator.ANCHOR_B))) {
            anchorB = button
        }
        if ((matchesSlot(primary, secondary, Operator.ANCHOR_G))) anchorG = button
        if ((matchesSlot(primary, secondary, Operator.ANCHOR_H_SLOT) ||
                matchesSlot(primary, secondary, Operator.ANCHOR_H_SLOT_ALT))) {
            anchorHSlot = button
        }

        if ((matchesSlot(primary, secondary, Operator.ANCHOR_A2))) {
            anchorA2 = button
        }

        if ((matchesSlot(primary, secondary, Operator.ANCHOR_L))) anchorL = button
        if ((matchesSlot(primary, secondary, Operator.ANCHOR_M))) anchorM = button
        if ((matchesSlot(primary, secondary, Operator.ANCHOR_Z))) {
            anchorZ = button
        }
        if ((matchesSlot(primary, secondary, Operator.ANCHOR_I))) anchorI = button
        if ((matchesSlot(primary, secondary, Operator.ANCHOR_O))) anchorO = button
        if ((matchesSlot(primary, secondary, Operator.ANCHOR_N) ||
                matchesSlot(primary, secondary, Operator.ANCHOR_N_ALT))) {
            anchorN = button
        }
        if ((matchesSlot(primary, secondary, Operator.ANCHOR_A))) {
            anchorA = button
        }
        if ((matchesSlot(primary, secondary, Operator.ANCHOR_G2))) anchorG2 = button
        if ((matchesSlot(primary, secondary, Operator.ANCHOR_Q))) anchorQ = button
        if ((matchesSlot(primary, secondary, Operator.ANCHOR_DD))) anchorDd = button
        if ((matchesSlot(primary, secondary, Operator.ANCHOR_V2))) anchorV2 = button
        if ((matchesSlot(primary, secondary, Operator.ANCHOR_K))) {
            anchorK = button
        }
        if ((matchesSlot(primary, secondary, Operator.ANCHOR_D))) anchorD = button
        if ((matchesSlot(primary, secondary, Operator.ANCHOR_U))) anchorU = button
    }

    /**
     * The scale is set in DensityScaler under the scheme, so detaching clears it for every scheme
     * other than DEFAULT; a null scheme also reaches resetScale.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!(colorScheme === ColorScheme.DEFAULT)) DensityScaler
            .resetScale(colorScheme)
    }

    fun putEntry(cell: CellType) {
        entries.put(cell.keyOperator, cell)
    }

    fun getSlotEntry(operator: Operator): CellType? {
        return entries[operator]
    }

    /**
     * Null when no view was bound for that operator, as for a secondary cell bound without a
     * label.
     */
    fun getSlotView(operator: Operator): View? {
        return views[operator]
    }

    fun putViewForSlot(cell: CellType, view: View) {
        views.put(cell.keyOperator, view)
    }

    companion object {
        /** The keypad view of a layout (the view the layout's calculator mode asks for), as the value editor makes it. */
        @JvmStatic
        fun create(context: Context?, behavior: ViewSettings?): BaseCalcView = EngineFactory.createEngine(context!!, behavior)

        /** [create] as the calculator screen swaps its keypad. */
        @JvmStatic
        fun switchKeypadPanel(context: Context?, behavior: ViewSettings?): BaseCalcView = create(context, behavior)

        /** The layout a keypad shows for a keypad layout choice ([ViewSettings.createPanel]). */
        @JvmStatic
        fun find(layoutMode: CalcMode, ident: String?, fallback: Boolean): ViewSettings? = ViewSettings.createPanel(layoutMode, ident, fallback)
    }
}
