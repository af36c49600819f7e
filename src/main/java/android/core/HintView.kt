/*
 * A measured view that shows one of three things: a plain text string, a label chosen by
 * displayMode, or a node layout built from the source node, subtitle and caption. Most setters
 * store a value and, on change, call rebuildLayout, then refreshHandles, requestLayout and
 * postInvalidate. rebuildLayout reads the shared editor's filter and cursor to configure a
 * LayoutBuilder and replaces the presenter. onMeasure and drawContent hold the editor's shared
 * lock and run recalculateMetrics, which sets baseline, contentHeight and textWidth and clears
 * needsLayout. drawContent then picks text mode, the label, or the presenter, in that order.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.view.MotionEvent
import android.view.ViewGroup

class HintView(context: Context, theme: Theme) : MeasuredLayout(context, theme) {
    companion object
    /**
     * 0 is the normal view; 1 and 2 choose the label from displayText. Any nonzero value also
     * turns on forceUpdate inside rebuildLayout. The setter gets a different JVM name so it cannot
     * clash with the public setDisplayMode(Int).
     */
    @set:JvmName("setDisplayModeValue")
    private var displayMode: Int = 0
    private var source: Node? = null
    private var text: String? = null
    private var subtitle: String? = null
    private var caption: String? = null
    /**
     * While true, isTextMode is false, so a set text is not drawn directly. setText, setSubtitle
     * and setCaption each overwrite it with their own argument.
     */
    private var forceUpdate = false
    /**
     * Goes to the builder's setIgnored, and also chooses textPaint instead of colorPaint for plain
     * text.
     */
    private var highlighted = false
    /**
     * Copied into a WrappedTextNode presenter's expanded flag, both on rebuild and in
     * setExpandedState.
     */
    private var selected = false
    private var compact = false
    private var wrapText = false
    private var bold = false
    private var visible = false

    private var alignment: Dimension? = null
    private var baseSize = 0f
    /**
     * Multiplies the font height in computeMinHeight; with the default of 2, the minimum height is
     * two lines of ascent plus descent.
     */
    private var lineHeightScale = 0f
    /**
     * Runs before the paints are otherwise used, so the lateinit paints exist from the start. At
     * this point baseSize is still 0, so the first paints get scale 0. needsLayout is set so the
     * first measure or draw recalculates metrics.
     */
    init {
        initDefaults()
    }

    private fun initDefaults() {
        this.selected = false
        this.needsLayout = true
        this.alignment = Dimension.DEFAULT
        this.wrapText = false
        this.lineHeightScale = 2.0f
        createPaints()
    }

    /**
     * metricsPaint and textPaint are built from the same arguments. colorPaint starts as a copy of
     * textPaint and then takes the style's integer colour when one is present. recalculateMetrics
     * calls this again whenever the screen scale factors change.
     */
    fun createPaints() {
        val renderer = getModeStyle()
        val mode = AppSettings2.settings.getDisplayMode()
        val scale = scale
        metricsPaint = renderer.createTextPaint("", "", mode, scale)
        textPaint = renderer.createTextPaint("", "", mode, scale)
        colorPaint = Paint(textPaint)
        renderer.getInteger("")?.let { colorPaint.setColor(it) }
    }

    fun setAlignment(value: Dimension) {
        if (this.alignment != value) {
            this.alignment = value
            rebuildLayout()
            refreshHandles()
            requestLayout()
            postInvalidate()
        }
    }
    /** The number base the value is shown in ([setAlignment]; null: the default), as the result pages name it. */
    fun setDirection(value: Direction?) = setAlignment(value ?: Dimension.DEFAULT)

    /**
     * Measured in recalculateMetrics and reported as the viewport width, which onMeasure and
     * getIconOffset use.
     */
    private var textWidth = 0f

    override fun getViewportWidth(): Float {
        return textWidth
    }

    fun setWrapText(value: Boolean) {
        this.wrapText = value
    }

    /**
     * Unlike the other setters, this one has no equality check, so it rebuilds even when given the
     * same node.
     */
    fun setSource(value: Node?, forceUpdate: Boolean) {
        this.source = value
        this.forceUpdate = forceUpdate
        rebuildLayout()
        refreshHandles()
        requestLayout()
        postInvalidate()
    }

    /**
     * The enclosing panel is invalidated only when the value changes, so it redraws with the new
     * anchor.
     */
    private fun setAnchorX(value: Float) {
        if (this.anchorX == value) {
            return
        }
        this.anchorX = value
        ScreenUtils.instance.findParentOfType(this)?.postInvalidate()
    }

    private lateinit var textPaint: Paint

    private lateinit var colorPaint: Paint

    lateinit var metricsPaint: Paint
        private set

    fun setLineHeightScale(value: Float) {
        this.lineHeightScale = value
    }

    fun setVisible2(value: Boolean) {
        if (this.visible == value) {
            return
        }
        this.visible = value
        rebuildLayout()
        refreshHandles()
        requestLayout()
        postInvalidate()
    }

    /**
     * BaseEditor.shared.getMode() must be non-null here. The builder's inputs come from this
     * view's flags and the editor's state. The presenter is set to null only when source, subtitle
     * and caption are all null. Otherwise build receives the current presenter as its second
     * argument.
     */
    fun rebuildLayout() {
        val editor: BaseEditor = BaseEditor.shared.getMode()!!
        // A nonzero displayMode forces the builder's forceUpdate flag even when the field is
        // false.
        val forceUpdate = this.forceUpdate || this.displayMode != 0
        // Because && short-circuits, the casts to CalculatorEditor and CalcState happen only under
        // the DEFAULT or LINKED filter.
        val cursorActive = ((editor.getFilter() == CalcMode2.DEFAULT || editor.getFilter() == CalcMode2.LINKED) && ((editor as CalculatorEditor).getCursor()!! as CalcState).getFlag())
        val isNumber = (editor.getFilter() == CalcMode2.DEFAULT || editor.getFilter() == CalcMode2.LINKED) && Arithmetic2.isNumberNode(source)
        val builder = LayoutBuilder(this.alignment, mode, this.wrapText, forceUpdate, scale)
        builder.getContext().setIgnored(isHighlighted())
        builder.getContext().setUnit(this.typeface ?: editor.getTrack())
        builder.getContext().setActive(cursorActive)
        // A number source under DEFAULT or LINKED sets both the locked and the reversed flags.
        builder.getContext().setLocked(isNumber)
        builder.getContext().setReversed(isNumber)
        builder.getContext().setInverted(AppSettings2.settings.isInvertedMode())
        builder.setPlain(visible)
        builder.setBlank(this.compact)
        builder.setDense(bold)
        builder.setSpaced(true)
        subtitle?.let { builder.setSuffix(it) }
        caption?.let { builder.setText(it) }
        if (source == null && subtitle == null && caption == null) {
            presenter = null
        } else {
            this.presenter = builder.build(source, presenter)
        }
        // The selected state is reapplied to each newly built WrappedTextNode, so expansion
        // survives rebuilds.
        if (presenter is WrappedTextNode) {
            (presenter as WrappedTextNode).setExpanded(this.selected)
        }
    }

    /** Draws the value's layout dense (bold). */
    fun setBold(value: Boolean) {
        // Unlike most setters, this one does not call refreshHandles.
        if (bold != value) {
            bold = value
            rebuildLayout()
            requestLayout()
            postInvalidate()
        }
    }

    fun setCompact(compact: Boolean) {
        if (this.compact == compact) {
            return
        }
        this.compact = compact
        rebuildLayout()
        refreshHandles()
        requestLayout()
        postInvalidate()
    }

    fun setText(s: String?, forceUpdate: Boolean) {
        // Returns early when forceUpdate is unchanged and the text is equal, including when both
        // are null.
        if (this.forceUpdate == forceUpdate && (this.text == null && s == null || this.text != null && this.text == s)) {
            return
        }
        this.text = s
        this.forceUpdate = forceUpdate
        notifyChanged()
        // Only clearing the text rebuilds the layout; non-null text is measured and drawn from the
        // string itself while isTextMode holds.
        if (s == null) {
            rebuildLayout()
        }
        requestLayout()
        postInvalidate()
    }

    /** Shows a message in place of a value ([setText]). */
    fun setPlaceholder(s: String?, forceUpdate: Boolean) = setText(s, forceUpdate)

    fun setForceUpdate(value: Boolean) {
        if (this.forceUpdate != value) {
            this.forceUpdate = value
            rebuildLayout()
            refreshHandles()
            requestLayout()
            postInvalidate()
        }
    }

    fun isHighlighted(): Boolean {
        return highlighted
    }

    /**
     * Mode 1 counts only when text is set or there is no source. For example, mode 1 with a source
     * and null text gives false, so the presenter is drawn. Mode 2 always counts.
     */
    val isSpecialMode: Boolean
        get() {
            val modeValue = displayMode
            return modeValue == 1 && (this.text != null || this.source == null) || modeValue == 2
        }

    private var typeface: Dictionary? = null

    fun setTypeface(value: Dictionary) {
        // This is an identity check, so an equal but distinct Dictionary still triggers a rebuild.
        // The typeface takes precedence over the editor's track as the builder's unit.
        if (value === typeface) {
            return
        }
        typeface = value
        rebuildLayout()
        requestLayout()
        postInvalidate()
    }

    /**
     * A disabled view ignores taps, and the superclass gets the first chance. Only a PRIMARY view
     * inside a RowContainer then shows the prompt and consumes the tap.
     */
    override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
        val container = parent
        if (!isEnabled) {
            return false
        }
        if (super.onSingleTapConfirmed(event)) {
            return true
        }
        if (mode == Theme.PRIMARY && container is RowContainer) {
            container.showPromptIfNeeded(isSingleTapped)
            return true
        }
        return false
    }

    override val rootNode: Node? get() {
        return source
    }

    override var scale: Float
        get() = baseScale()
        set(value) = applyScale(value)

    fun baseScale(): Float {
        return baseSize
    }

    fun setHighlighted(value: Boolean) {
        if (highlighted != value) {
            highlighted = value
            rebuildLayout()
            refreshHandles()
            requestLayout()
            postInvalidate()
        }
    }

    /**
     * Unlike the other setters, this one has no equality check and no rebuild. Mode 2 clears the
     * source field directly rather than going through setSource.
     */
    fun setDisplayMode(value: Int) {
        displayMode = value
        if (value == 2) {
            source= null
        }
        requestLayout()
        postInvalidate()
    }

    /**
     * Rebuilds only when there is no text, since text mode measures the string itself. Setting
     * scale comes here.
     */
    fun applyScale(value: Float) {
        if (baseSize == value) {
            return
        }
        baseSize = value
        if (text == null) rebuildLayout()
        requestLayout()
        postInvalidate()
    }

    /**
     * Does not rebuild; it pushes the flag straight to an existing WrappedTextNode presenter.
     */
    fun setExpandedState(value: Boolean) {
        if (value == this.selected) return
        selected = value
        requestLayout()
        if (presenter is WrappedTextNode) (presenter as WrappedTextNode).setExpanded(value)
        postInvalidate()
    }

    /**
     * Uses the same skip test as setText, but always rebuilds, because the subtitle feeds the
     * builder's suffix.
     */
    fun setSubtitle(s: String?, forceUpdate: Boolean) {
        if (this.forceUpdate == forceUpdate && (subtitle == null && s == null || subtitle != null && subtitle == s)) {
            return
        }
        subtitle = s
        this.forceUpdate = forceUpdate
        rebuildLayout()
        refreshHandles()
        requestLayout()
        postInvalidate()
    }

    fun setCaption(s: String?, forceUpdate: Boolean) {
        if (this.forceUpdate == forceUpdate && (this.caption == null && s == null || this.caption != null && caption == s)) {
            return
        }
        caption = s
        this.forceUpdate = forceUpdate
        rebuildLayout()
        refreshHandles()
        requestLayout()
        postInvalidate()
    }

    val scaledFontSize: Float
        get() = ScreenUtils.instance.getScaleFactorY(mode)

    /**
     * Modes 1 and 2 each take their label from ViewHelper.decodeText, while mode 0 and any other
     * value use an empty string. Either result goes through LocaleText.format2.
     */
    val displayText: String
        get() {
            var text: String?
            val modeValue = displayMode
            if (modeValue != 0) {
                text = when (modeValue) {
                    1 -> {
                        text = ViewHelper.decodeText("")
                        text
                    }

                    2 -> {
                        text = ViewHelper.decodeText("")
                        text
                    }

                    else -> {
                        ""
                    }
                }
            } else {
                text = ""
            }
            return LocaleText.instance.format2(text)
        }

    /**
     * Flushes pending selection work only when this view is the top overlay.
     */
    private fun notifyChanged() {
        val topOverlay = OverlayState.instance.getTopOverlay()
        if (topOverlay == this) {
            SelectionUtil.flushPending()
        }
    }

    override fun isReadOnly(): Boolean {
        return false
    }

    override fun getBottomInset(): Float {
        // SECONDARY views get 4dp extra below, matching getTopInset above.
        return super.getBottomInset() + if (mode == Theme.SECONDARY) ScreenUtils.instance.dpToPx(4f) else 0f
    }

    /**
     * Inverse of toScreenPoint: it removes the icon offset, left padding and scroll, then moves y
     * from the view baseline to the presenter baseline. For example, x 100 with offset 20, padding
     * 8 and scroll 0 gives 72. Unlike toScreenPoint, it returns null when there is no presenter.
     */
    override fun toContentPoint(point: PointF): PointF? {
        if (presenter == null) {
            return null
        }
        val result = PointF()
        result.x = point.x - getIconOffset() - paddingLeft.toFloat() - scrollPosition
        result.y = point.y - baseline + presenter!!.getBaseline()
        return result
    }

    override fun toScreenPoint(point: PointF): PointF {
        val result = PointF()
        result.x = point.x + getIconOffset() + paddingLeft.toFloat() + scrollPosition
        result.y = point.y + baseline - presenter!!.getBaseline()
        return result
    }

    override fun getHandleHeight(): Float {
        return topOffset
    }


    /**
     * For example, an anchor x of 50, a style value of 10 and a font scale of 2 give 50 + 20/2 + 4
     * = 64. Views that are not PRIMARY, or that have no enclosing panel, get 0.
     */
    private fun computeIconInset(): Float {
        if (mode != Theme.PRIMARY) return 0f

        val fontScale = scaledFontSize
        val panel = ScreenUtils.instance.findParentOfType(this)
        if (panel != null) {
            val iconSize = getModeStyle().getValue2("") * scaledFontSize
            return panel.computeAnchor().x + iconSize / 2 + 2 * fontScale
        }
        return 0f
    }

    fun recalculateMetrics() {
        val screen = ScreenUtils.instance
        val scaleFactor = screen.getScaleFactor(mode)
        val scaleFactorY = screen.getScaleFactorY(mode)
        // The scale factors are cached, so the work below runs only when they change or
        // needsLayout is set.
        val changed = cachedSize != scaleFactor || cachedSpacing != scaleFactorY
        cachedSize = scaleFactor
        cachedSpacing = scaleFactorY

        if (!needsLayout && !changed) return
        if (changed) createPaints()

        // Reset to 0 so that BOTTOM starts from zero and other styles keep a baseline of 0.
        baseline = 0f
        if (presenter != null) presenter!!.layout()

        val minHeight = computeMinHeight()
        when (this.layoutStyle) {
            NumberNotation.CENTER, NumberNotation.TOP -> {
                baseline = if (presenter != null) presenter!!.getBaseline() else -metricsPaint.ascent()
                if (this.layoutStyle == NumberNotation.TOP) {
                    baseline = Math.max(lineHeight, baseline)
                    // TOP keeps the presenter within minHeight when possible. For example, with
                    // ascent -10, descent 3 and scale 2, minHeight is 26 and lineHeight is 19. A
                    // presenter with baseline 12 and height 20 has 8 below its baseline; since 8 >
                    // 26-19, the baseline becomes max(12, 18) = 18.
                    if (presenter != null && presenter!!.size.y - presenter!!.getBaseline() > minHeight - baseline) {
                        baseline = Math.max(presenter!!.getBaseline(), minHeight - (presenter!!.size.y - presenter!!.getBaseline()))
                    }
                }
            }
            NumberNotation.BOTTOM -> baseline = Math.max(lineHeight, baseline)
            else -> {}
        }

        topOffset = baseline
        contentHeight = computeContentHeight()
        textWidth = 0f

        // The width source follows the same precedence as drawContent. For a presenter, a width of
        // 100 and a space of 10 give 107, plus the icon inset when an icon shows without an
        // expanded WrappedTextNode.
        if (isTextMode) {
            textWidth = textPaint.measureText(text!!)
        } else if (isSpecialMode) {
            textWidth = textPaint.measureText(displayText)
        } else if (presenter != null) {
            textWidth = presenter!!.size.x
            textWidth += (textPaint.measureText(" ") * 0.7).toFloat()
            if (shouldShowIcon() && !hasIconDrawable()) {
                textWidth += computeIconInset()
            }
        }

        // Cleared so that drawContent skips recalculation until a setter or a scale change calls
        // for it again.
        needsLayout = false
        refreshHandles()
    }

    /**
     * CENTER, TOP and MIDDLE use the presenter's bottom edge, raised to one font height when text
     * is set. BOTTOM and TOP are raised to computeMinHeight, and TOP gets both rules. Any other
     * style yields 0.
     */
    fun computeContentHeight(): Float {
        var height = 0f
        if (this.layoutStyle == NumberNotation.CENTER || this.layoutStyle == NumberNotation.TOP ||
            this.layoutStyle == NumberNotation.MIDDLE) {
            if (presenter != null) {
                height = presenter!!.position.y + presenter!!.size.y
            }
            if (text != null) {
                height = Math.max(height, -metricsPaint.ascent() + metricsPaint.descent())
            }
        }
        if (this.layoutStyle == NumberNotation.BOTTOM || this.layoutStyle == NumberNotation.TOP) {
            height = Math.max(height, computeMinHeight())
        }
        return height
    }


    /** The editor this line works for, whose mode decides the icon. */
    fun getRootNode2(): ControllerApi? = eventListener

    /**
     * Needs an editor, a source, the DEFAULT filter (LINKED does not qualify here), a cursor mode
     * other than NONE, and a source that is not a number.
     */
    fun shouldShowIcon(): Boolean {
        val root = getRootNode2() ?: return false
        if (source == null) return false
        if (root.getFilter() != CalcMode2.DEFAULT) return false
        val state = root.getCursor() as CalcState
        if (state.getMode2() == Operator.NONE) return false
        if (Arithmetic2.isNumberNode(source)) return false
        return true
    }

    override fun getTopInset(): Float {
        return super.getTopInset() + if (mode == Theme.SECONDARY) ScreenUtils.instance.dpToPx(4f) else 0f
    }

    /**
     * For example, an ascent of -10 gives a handle size of 4.
     */
    override fun getHandleSize(): Float {
        return -metricsPaint.ascent() * 0.4f
    }

    /**
     * For example, an ascent of -10 gives a line height of 19.
     */
    val lineHeight: Float
        get() = -metricsPaint.ascent() * 1.9f

    /**
     * Holds the last scale factors seen, so recalculateMetrics can tell when to rebuild its
     * paints.
     */
    private var cachedSpacing = 0f
    private var contentHeight = 0f
    private var cachedSize = 0f
    /**
     * Set on each drawIcon: the presenter's right edge when an icon shows, NaN otherwise.
     */
    var anchorX: Float = 0f
        private set

    private fun hasIconDrawable(): Boolean {
        return (presenter is WrappedTextNode && (presenter as WrappedTextNode).isExpanded)
    }

    /**
     * The y of the text baseline inside the content area, set only by recalculateMetrics.
     */
    var baseline: Float = 0f
        private set

    /**
     * For example, ascent -10, descent 3 and scale 2 give 26.
     */
    fun computeMinHeight(): Float {
        return lineHeightScale * (-metricsPaint.ascent() + metricsPaint.descent())
    }

    /**
     * A special-mode label never reports being at an edge.
     */
    override fun isAtEdge(z: Boolean): Boolean {
        if (isSpecialMode) return false
        return super.isAtEdge(z)
    }

    private var topOffset = 0f


    val fontHeight: Float
        get() = -metricsPaint.ascent() + metricsPaint.descent()

    /**
     * Holds the editor's shared lock, as drawContent does. The local mode shadows the view's mode
     * inside this block.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        synchronized(BaseEditor.shared.getLock()) {
            val mode: Int = MeasureSpec.getMode(widthMeasureSpec)

            var size: Int = MeasureSpec.getSize(widthMeasureSpec)

            // Passes the available width to the presenter's owner before the metrics are
            // recalculated.
            if (isInteractionEnabled && presenter != null && (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) && presenter!!.getOwner()
                    .getRawValue() != size.toFloat()
            ) {
                presenter!!.getOwner().setRawValue(size.toFloat())
            }

            recalculateMetrics()
            // EXACTLY keeps the given size; AT_MOST takes the larger of content+1 and the limit
            // for MATCH_PARENT, and the smaller otherwise; with no limit, it uses content+1. For
            // example, insets 4+4 and a viewport of 100 give 109, and AT_MOST 80 with wrap gives
            // 80.
            if (mode != MeasureSpec.EXACTLY) {
                val widthPx = (leftInset + viewportWidth + rightInset).toInt()
                if (mode == MeasureSpec.AT_MOST) {
                    if (this.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
                        size = Math.max(widthPx + 1, size)
                    } else {
                        size = Math.min(widthPx + 1, size)
                    }
                } else {
                    size = widthPx + 1
                }
            }
            val targetHeight = (topInset + Math.ceil(this.contentHeight.toDouble()) + bottomInset).toInt()
            setMeasuredDimension(size, targetHeight)
        }
    }

    override fun hitTest(point: PointF): Boolean {
        return false
    }

    /**
     * Right-aligns the content. For example, a content width of 200 and a viewport of 150 give 50;
     * it is never negative.
     */
    fun getIconOffset(): Float {
        return Math.max(getContentWidth() - viewportWidth, 0f)
    }

    /**
     * Draws the label right-aligned to the content width in colorPaint.
     */
    fun drawLabelText(canvas: Canvas) {
        val s = displayText
        canvas.drawText(s, getContentWidth() - textPaint.measureText(s), baseline, colorPaint)
    }

    fun drawIcon(canvas: Canvas) {
        val x: Float
        if (shouldShowIcon()) {
            x = scrollPosition + presenter!!.size.x
        } else {
            x = Float.NaN
        }

        setAnchorX(x)

        if (presenter != null) {
            canvas.save()
            // Uses the same shift as toScreenPoint, so content and screen points stay matched.
            canvas.translate(getIconOffset(), this.baseline - presenter!!.getBaseline())
            presenter!!.drawContent(canvas,null)
            canvas.restore()
        }
    }

    private fun drawHighlightedText(canvas: Canvas) {
        // Drawn at x 0 in textPaint when highlighted, otherwise in colorPaint.
        canvas.drawText(text!!, 0f, this.baseline, if (highlighted) textPaint else colorPaint)
    }

    override fun drawContent(canvas: Canvas) {
        synchronized(BaseEditor.shared.getLock()) {
            // Text mode takes precedence over special mode, and special mode over the presenter.
            if (this.needsLayout) recalculateMetrics()
            if (isTextMode) drawHighlightedText(canvas)
            else if (isSpecialMode) drawLabelText(canvas)
            else drawIcon(canvas)
        }
    }

    val isTextMode: Boolean
        get() = this.text != null && !forceUpdate && displayMode == 0
}

/** WrappedTextNode's expanded flag in the setter form the hint view calls. */
private fun WrappedTextNode.setExpanded(value: Boolean) {
    isExpanded = value
}

/** A tap on the line while it is not selected (a selected line is being picked with others). */
private val HintView.isSingleTapped: Boolean
    get() = !isSelected
