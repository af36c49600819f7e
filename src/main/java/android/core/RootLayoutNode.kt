package android.core

import android.graphics.Canvas
import android.graphics.PointF

/**
 * The root box of an expression view's layout tree ([LayoutBuilder.buildFromSource]): holds the box of the
 * expression's root node, takes its size and baseline, and knows where the cursor hint points.
 */
class RootLayoutNode(style: RenderStyle) : LayoutNode(style) {

    var child: LayoutNode? = null
        set(value) {
            field?.parent = null
            field = value
            value?.parent = this
        }

    /** The box of the node the cursor stands in (the deepest marked node); null when nothing is marked. */
    val hintTarget: LayoutNode?
        get() {
            var node = child?.group ?: return null
            if (!node.marked) return null
            while (true) node = node.getMarkedChild() ?: break
            return node.userData as LayoutNode?
        }

    /** The bottom-left corner of [hintTarget] in this box's coordinates (a new point each time). */
    val hintPoint: PointF
        get() {
            val target = hintTarget!!
            return convertPoint(PointF(0f, target.size.y), target)
        }

    override fun layout() {
        val box = child ?: return
        box.scale = scale
        box.layout()
        box.setPosition(0f, 0f)
        size.set(box.size)
        baseline = box.baseline
    }

    override fun drawContent(canvas: Canvas, color: String?) {
        val box = child ?: return
        drawChild(canvas, box, color)
    }

    override fun hitTest(point: PointF, unbounded: Boolean, includePlaceholders: Boolean): CursorPointer? =
        child?.hitTest(point, unbounded, includePlaceholders)

    override fun handleTap(point: PointF, controller: ControllerApi): Boolean =
        child?.handleTap(point, controller) ?: false

    override fun onTouch(point: PointF, controller: ControllerApi): Boolean =
        child?.onTouch(point, controller) ?: false

    override fun onPress(point: PointF, controller: ControllerApi): Boolean =
        child?.onPress(point, controller) ?: false
}
