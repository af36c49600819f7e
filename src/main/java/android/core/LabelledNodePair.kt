/*
 * Lays out and draws a left node, an optional separator text and a right node, between two labels
 * whose text size is scaled to the taller node. layout must run before drawContent, because it
 * sets the node positions, the separator x, the right label's offset and the element size that
 * drawing uses. setLeft and setRight reparent the nodes and recompute whether both belong to the
 * same group. When they do, the separator and the right node are neither laid out nor drawn. The
 * label texts depend on the bracket-style setting and on the compact and highlighted flags.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Paint

// Element pairing two nodes (left / right) with a text between them, wrapped by two labels scaled to the taller node
class LabelledNodePair
constructor(renderStyle: RenderStyle) : DocElement(renderStyle) {

    /** The bracket styles the labels around the pair are chosen by, in the setting's order (as Formatter2's). */
    enum class Orientation { PORTRAIT, LANDSCAPE, UNDEFINED }

    /** The setting the pair reads under the shell settings' name: the bracket style ([AppSettings2.getBracketStyle]). */
    private object AppSettings {
        /**
         * The setting's integer is used as an index into the enum's order, so a value outside 0 to
         * 2 throws.
         */
        val orientation: Orientation
            get() = Orientation.values()[AppSettings2.instance.getBracketStyle()]
    }

    companion object

    // Each node set here has this element as its parent; replacing a node detaches the old one.
    private var leftNode: DocElement? = null
    private var rightNode: DocElement? = null

    val left: DocElement?
        get() = leftNode
    val right: DocElement?
        get() = rightNode

    private var leftLabel: RichTextLayout? = null
    private var rightLabel: RichTextLayout? = null
    // Copied from textPaint once; only its text size is changed on each layout.
    private var paint: Paint? = null

    // rightOffset is the x of the right label; rightX is the x of the separator text. Both are set
    // by layout.
    private var rightOffset = 0f
    private var rightX = 0f
    // True when both nodes share the same group; recomputed whenever either side changes.
    private var identical = false
    private var highlighted = false
    private var compact = false

    public override fun drawContent(canvas: Canvas, color: String?) {
        // When the owner is expanded, the label texts are rebuilt with the colour, selection,
        // enabled and linked state before they are rendered.
        if (owner.isExpanded) {
            val expression = group
            // An element with no group counts as not linked.
            val z = if (expression != null) expression.isLinkedWin else false
            updateTexts(formatLabel(color, isSelected(true), z, isEnabled))
        }
        leftLabel!!.render(canvas, 0f, 0f)
        // save and restore keep each node's translation from carrying over to the drawing that
        // follows.
        canvas.save()
        canvas.translate(leftNode!!.position.x, leftNode!!.position.y)
        drawNode(canvas, leftNode!!, color)
        canvas.restore()

        if (!identical) {
            canvas.drawText("", rightX, baseline, textPaint!!)
            canvas.save()
            canvas.translate(rightNode!!.position.x, rightNode!!.position.y)
            drawNode(canvas, rightNode!!, color)
            canvas.restore()
        }

        rightLabel!!.render(canvas, rightOffset, 0f)
    }

    // For example, setting a left node whose group equals the right node's makes identical true,
    // so only the left side is then drawn.
    fun setLeft(node: DocElement?) {
        if (leftNode != null) {
            leftNode!!.setParent(null)
        }

        leftNode = node
        if (node != null) {
            node.setParent(this)
        }

        if (leftNode != null && rightNode != null) {
            identical = leftNode!!.group == rightNode!!.group
        } else {
            identical = false
        }
    }

    fun setRight(node: DocElement?) {
        if (rightNode != null) {
            rightNode!!.setParent(null)
        }

        rightNode = node
        if (node != null) {
            node.setParent(this)
        }

        if (leftNode != null && rightNode != null) {
            identical = leftNode!!.group == rightNode!!.group
        } else {
            identical = false
        }
    }

    fun updateTextSize() {
        if (paint == null) {
            paint = Paint(textPaint)
        }

        // The scale factor is weight * fontSize / (-ascent + descent), multiplied by the taller
        // node's height and then by 1.3. For example, weight 1, size 20, ascent -15 and descent 5
        // give 1; with a taller height of 40 the text size becomes 52.
        val f = textStyle!!.weight * fontSize / (textPaint!!.ascent() * -1.0f + textPaint!!.descent()) * Math.max(
            leftNode!!.size.y, rightNode!!.size.y
        ) * 1.3f
        paint!!.textSize = f
    }

    // The text is chosen first by identical, then by compact, then by the orientation setting.
    private fun getLeftText(): String {
        return if (identical) ""
        else if (compact) {
            when (AppSettings.orientation) {
                Orientation.PORTRAIT -> ""
                Orientation.LANDSCAPE -> ""
                Orientation.UNDEFINED -> ""
            }
        } else when (AppSettings.orientation) {
            Orientation.PORTRAIT -> ""
            Orientation.LANDSCAPE -> ""
            Orientation.UNDEFINED -> ""
        }
    }

    // Gives the right label's text, chosen first by identical, then by highlighted, then by
    // orientation.
    private fun isGroupVisible(): String {
        return if (identical) ""
        else if (highlighted) {
            when (AppSettings.orientation) {
                Orientation.PORTRAIT -> ""
                Orientation.LANDSCAPE -> ""
                Orientation.UNDEFINED -> ""
            }
        } else when (AppSettings.orientation) {
            Orientation.PORTRAIT -> ""
            Orientation.LANDSCAPE -> ""
            Orientation.UNDEFINED -> ""
        }
    }

    fun setCompact(z: Boolean) {
        compact = z
    }

    fun setHighlighted(j: Boolean) {
        highlighted = j
    }

    public override fun layout() {
        var f1: Float
        var f2: Float
        var f3: Float
        var max3: Float

        // Nodes are laid out before anything else, because their sizes and baselines feed the text
        // size and every position below.
        updatePaint()
        leftNode!!.setScale(scale)
        leftNode!!.layout()
        if (!identical) {
            rightNode!!.setScale(scale)
            rightNode!!.layout()
        }

        updateTextSize()
        updateTexts("")
        leftLabel!!.layoutText()
        rightLabel!!.layoutText()
        // Multiplied by 0.0f, so this is always zero.
        val margin = paint!!.measureText(" ") * 0.0f
        // The gap on each side of the separator is 0.3 of a space's width.
        val paddingBetweenGroups = paint!!.measureText(" ") * 0.3f
        max3 = Math.max(leftNode!!.baseline, rightNode!!.baseline)
        f1 = Math.max(
            leftNode!!.size.y - leftNode!!.baseline,
            rightNode!!.size.y - rightNode!!.baseline
        )
        f2 = max3 + f1
        size.y = leftLabel!!.totalHeight
        // Centres the combined node block vertically in the label's height. For example, height
        // 60, highest baseline 20 and deepest descent 10 give (60 - 30) / 2 + 20 = 35.
        baseline = (size.y - f2) / 2 + max3
        baseline = baseline + size.y * 0.0f

        f3 = baseline
        // The left node starts right after the left label and is raised by 1% of the height.
        leftNode!!.setPosition(
            leftLabel!!.contentWidth + margin,
            f3 - leftNode!!.baseline + size.y * -0.01f
        )
        if (!identical) {
            // The separator sits after the left node plus one gap; the right node follows the
            // separator's width plus a second gap.
            rightX = leftLabel!!.contentWidth + margin + leftNode!!.size.x + paddingBetweenGroups
            rightNode!!.setPosition(
                rightX + textPaint!!.measureText("") + paddingBetweenGroups,
                baseline - rightNode!!.baseline + size.y * -0.01f
            )
            rightOffset = rightNode!!.position.x + rightNode!!.size.x + margin
        } else {
            // Without a right side, the right label starts right after the left node.
            rightOffset = leftNode!!.position.x + leftNode!!.size.x + margin
        }

        // The width ends where the right label ends.
        size.x = rightOffset + rightLabel!!.contentWidth
    }

    // Both labels are sized after the taller of the two nodes
    private fun updateTexts(s: String?) {
        // When both heights are equal, the right node is the one chosen.
        val doc: DocElement? = if (leftNode!!.size.y > rightNode!!.size.y) leftNode else rightNode
        leftLabel = setupLabel(leftLabel, getLeftText(), doc, s, 1.3f)
        rightLabel = setupLabel(rightLabel, isGroupVisible(), doc, s, 1.3f)
    }
}
