/*
 * Shows an expression from a Builder as a rich text label. During construction it registers as the
 * builder's ResultListener. onResult hops to the current activity's UI thread, where dispatch maps
 * RELOAD to rebuilding the label from the builder's first result and REFRESH to rebinding the
 * current layout. formatExpression decides by EntryKind whether a node may be shown, may simplify
 * it, and formats it to a width derived from the view width. onMeasure widens the view when the
 * laid-out text is wider than measured.
 */
package android.core

import android.content.Context
import android.graphics.Paint

class ExpressionView(
    context: Context?,
    theme: Theme,
    private val expression: Builder?,
    private val displayMode: EntryKind,
    private val options: FormatOptions?,
    private val fontScale: Int,
    private val width: Int
) : ContextActionBase(context, theme),
    ResultListener {

    /**
     * Stays null until reload or ensureLayout assigns it; the label bound in init is not stored
     * here.
     */
    private var layout: RichTextLayout? = null

    override fun onResult(callback: Callback) {
        // Throws if no current activity is set.
        val activity = DensityScaler.instance.currentActivity
        activity!!.runOnUiThread(Runnable { dispatch(callback, this) })
    }

    fun refresh() {
        // Locks on the view, the same lock that reload and init take, so layout changes from these
        // paths do not interleave.
        synchronized(this) {
            ensureLayout()
            this.bindLayout(this.layout)
            requestLayout()
            invalidate()
        }
    }

    fun reload() {
        synchronized(this) {
            // A null builder gives a null node, which formatExpression turns into the fallback
            // string.
            val first = this.expression?.let { ExpressionHelper.firstOfList(it.result) }
            val stateString = formatExpression(first)
            val createLabel = PopupMenu.factory.createLabel(stateString, false)
            this.layout = createLabel
            this.bindLayout(createLabel)
            requestLayout()
            invalidate()
        }
    }

    init {
        synchronized(this) {
            expression?.register(this)
            // The initial label is bound but not kept in layout, so the first refresh or measure
            // pass creates one through ensureLayout.
            if (backgroundPaint == null) {
                val first = null
                val stateString = formatExpression(first)
                val createLabel = PopupMenu.factory.createLabel(stateString, false)
                this.bindLayout(createLabel)
            }
            setFilled(true)
        }
    }

    fun formatExpression(node: GameNode?): String {
        // Null input returns the fixed fallback string, as does every rejected case below.
        var value: GameNode = node ?: return "<expr:DEC,Number( )>"

        // PLAIN mode shows only simple nodes that are not zero-valued.
        if (this.displayMode == EntryKind.PLAIN) {
            if (!ExpressionHelper.isSimpleNode(value) || ExpressionHelper.isZeroValued(value)) {
                return "<expr:DEC,Number( )>"
            }
        }
        if (this.displayMode == EntryKind.ADDABLE && !ExpressionHelper.isAddable(value)) {
            return "<expr:DEC,Number( )>"
        }
        // EVALUATED mode rejects zero-valued and locked nodes and then tries to simplify the node
        // through the builder's session. A null result or a CalcException keeps the node as it
        // was.
        if (this.displayMode == EntryKind.EVALUATED) {
            if (ExpressionHelper.isZeroValued(value)) {
                return "<expr:DEC,Number( )>"
            }
            if (value.locked) {
                return "<expr:DEC,Number( )>"
            }
            try {
                val evaluator = this.expression!!.session!!
                val simplify = evaluator.simplify(value)
                if (simplify != null) {
                    value = simplify
                }
            } catch (e: CalcException) {
            }
        }
        val attrDimensionPixels =
            DensityScaler.instance.getAttrDimensionPixels(android.R.attr.textAppearanceSmall)
        val paint = Paint()
        paint.textSize = attrDimensionPixels.toFloat()
        val measureText = paint.measureText(" ")
        // Example: width 400, fontScale 10 and a space 5 px wide give 400 * 0.75 - 10 * 5 = 250 as
        // the width limit.
        val i = (this.width * 0.75 - this.fontScale * measureText).toInt()
        return try {
            ExpressionFormatter.format(value, this.displayMode, this.options, i)
        } catch (e: CalcException) {
            "<expr:DEC,Number( )>"
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // layoutText has to run before getContentWidth is read.
        ensureLayout()
        this.layout!!.layoutText()
        val contentWidth = this.layout!!.getContentWidth().toInt()
        // Only widens the view; the measured height is kept.
        if (contentWidth > measuredWidth) {
            setMeasuredDimension(contentWidth, measuredHeight)
        }
    }

    private fun ensureLayout() {
        if (this.layout == null) {
            // The fallback layout is the locale-formatted decoded text followed by the fallback
            // string.
            val decodeText = ViewHelper.decodeText("")
            val localeText = LocaleText.instance
            val createLabel =
                PopupMenu.factory.createLabel(localeText.format2(decodeText) + "<expr:DEC,Number( )>",
                    false
                )
            this.layout = createLabel
        }
    }

    companion object {
        fun dispatch(callback: Callback, view: ExpressionView) {
            // Any callback other than RELOAD or REFRESH is ignored.
            if (callback == Callback.RELOAD) {
                view.reload()
            } else {
                if (callback == Callback.REFRESH) view.refresh()
            }
        }
    }
}
