package android.core

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF

class ExpressionLabelView(renderContext: RenderContext) : LayoutNode(renderContext) {

    private var sizingText: StyledText? = null

    private var renderedText: StyledText? = null

    /**
     * Builds the result label for an RB operator argument; cached after the first build.
     */
    private fun buildRenderedText(): StyledText? {
        if (renderedText != null) return renderedText

        val pf = group ?: return null
        val argument = pf.getFirstChild()
        if (!Arithmetic.isOperation(argument)) return null
        val op = argument as OpNode
        if (op.getOperator() != Operator.RB) return null
        val name = op.getName()

        val editor = BaseEditor.current()!!
        val session = editor.getSession()!!
        val functions = session.getFunctions()
        val func = functions.findFunction(name!!) ?: return null

        val resultStr = func.describe(op.getArgument(pf), false) ?: return null

        val fontSize = paint!!.textSize * 0.8f
        val theme = getRenderContext().getTheme()!!
        renderedText = StyledText(theme, resultStr, fontSize, null, null, 2)
        return renderedText
    }

    override fun getSlotPosition(i: Int): PointF {
        if (isGroupVisible()) return PointF(0f, 0f)
        return super.getSlotPosition(i)!!
    }

    fun isGroupVisible(): Boolean {
        val editor = BaseEditor.current()!!
        if (editor.getMode() != EditorMode.NORMAL) return true
        val placeholderObj = this.group ?: return true
        val placeholder = placeholderObj as Placeholder2
        if (getRenderContext().getTheme() == Theme.SECONDARY) {
            val calculator = editor.getSession()!! as Calculator
            if (calculator.getSettings().isCompact()) {
                return placeholder.isHiddenCompact()
            }
        }
        return placeholder.isHidden()
    }

    override fun updatePaint() {
        super.updatePaint()
        if (renderedText != null) {
            val textSize = paint!!.textSize * 0.8f
            if (renderedText!!.getFontSize() != textSize) {
                renderedText!!.setFontSize(textSize)
            }
        }
    }

    override fun layout() {
        updatePaint()
        val su = ScreenUtils
        setBaseline(su.dpToPx(0.9f) + getLineHeight() * 0f + getLineHeight())
        getSize()!!.y = getBaseline() + getDescent()
        if (isSpecial()) {
            val text = getSizingText()
            text.measure()
            getSize()!!.x = text.getWidth()
            return
        }
        if (isGroupVisible()) {
            val pf = group
            if ((pf as Placeholder2).isMirrored()) {
                getSize()!!.x = -measureSpace(paint!!)
                return
            }
            getSize()!!.x = measureSpace(paint!!)
            return
        }
        getSize()!!.x = paint!!.measureText("") * 1.2f

        buildRenderedText()?.let { st ->
            val padding = su.dpToPx(5f)
            st.measure()
            getSize()!!.x = maxOf(getSize()!!.x, st.getWidth() + 2 * padding)
        }
    }

    fun getSizingText(): StyledText {
        updatePaint()
        val textSize = paint!!.textSize
        if (sizingText == null) {
            val theme = getRenderContext().getTheme()!!
            sizingText = StyledText(theme, "", textSize, "", null, 0)
        } else {
            sizingText!!.setFontSize(textSize)
        }
        return sizingText!!
    }

    override fun getBounds(): RectF? {
        if (isGroupVisible()) {
            if (paint == null) updatePaint()
            val width = measureSpace(paint!!)
            return RectF(0f, 0f, width, getSize()!!.y)
        }
        return super.getBounds()
    }

    fun isSpecial(): Boolean {
        val placeholder = group as Placeholder2? ?: return false
        return placeholder.isSpecial()
    }

    override fun drawContent(canvas: Canvas, string: String?) {
        if (isSpecial()) {
            val text = getSizingText()
            text.draw(canvas, 0f, 0f)
            return
        }
        if (isGroupVisible()) return

        val generatedText = formatLabel(string, isSelected(true), false, isEnabled)
        val measureText = paint!!.measureText("")
        val padding = 0.15f * measureText

        // Border drawn with a stroked copy of the tinted paint
        val paintBorder = tintPaint(paint!!, generatedText)
        paintBorder.strokeWidth = measureText * 0.1f
        paintBorder.style = Paint.Style.STROKE

        val rt = buildRenderedText()
        if (rt != null) {
            rt.setText(generatedText ?: "")
            val w = rt.getWidth()
            val x = (getSize()!!.x - w) / 2
            val y = getBaseline() - rt.getBaseline()
            rt.draw(canvas, x, y)
        }

        // Border rectangle, vertically centered
        val top = (getSize()!!.y - getBaseline()) / 2
        canvas.drawRect(
            0f + padding, 0f + top,
            getSize()!!.x - padding, getBaseline() + top,
            paintBorder
        )
    }

    companion object
}
