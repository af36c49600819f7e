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
        if (editor.getFilter() != EditorMode.NORMAL) return true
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

// The empty slot's box asks its node, the node's call and the editor in these forms.

/** Whether a node is an operator node (a function call among them). */
private fun BigRealMath.Companion.isOperation(node: GameNode?): Boolean = node is OpNode

/** The named functions of the session the editor's node belongs to (the current editor's session). */
private fun Node.getFunctions(): BuiltinFunctions = BaseEditor.current()!!.getCursor()!!.getFunctions()

/** Which argument of the call [node] is. */
private fun OpNode.getArgument(node: GameNode): Int = indexOfChild(node)

/** The name of the function's argument at [index] (the slot shows it while empty). */
private fun FunctionCall.describe(index: Int, def: Boolean): String? = getArgument(index, def)

/** The settings the expression session runs with. */
private fun Calculator.getSettings(): AppSettings2 = AppSettings2.getInstance()

/**
 * An empty slot that stands for an implied operand (before a sign, after a factorial, in a power) is shown as a
 * space rather than as a box; the compact keypad also hides a slot that ends the chain after a binary operator.
 */
private fun PlaceholderNode.isHidden(): Boolean = isPlaceholderLike

private fun PlaceholderNode.isHiddenCompact(): Boolean = isPlaceholderLike || isTailOperator(true)

/** The slot before a leading sign takes its space back (it is measured to the left). */
private fun PlaceholderNode.isMirrored(): Boolean = isUnaryPrefix

/** A slot of a matrix, drawn with its sizing text. */
private fun PlaceholderNode.isSpecial(): Boolean = ExpressionHelper.isSpecialNode(parent)
