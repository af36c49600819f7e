/*
 * Holds an ordered list of child nodes and stacks them in a row (horizontal) or a column. layout()
 * gives each child the container's scale, lays it out and then places it. drawing, hit testing and
 * row lookup all read the positions and sizes that layout() sets, so layout must run first. In
 * column mode, onPress and onTouch turn a point into a click on the edge of the row above or
 * below.
 */
package android.core

import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import kotlin.math.max
import kotlin.math.min

class ContainerNode(renderStyle: RenderStyle) : LayoutNode(renderStyle) {

    var horizontal: Boolean = false
    /**
     * Slots may hold null, but drawing, layout and hit testing use every entry with !!, so every
     * slot must be filled before those run.
     */
    val children = ArrayList<LayoutNode?>()

    val childCount: Int get() = children.size
    fun getChild(index: Int): LayoutNode? = children[index]

    fun setChild(index: Int, child: LayoutNode?) {
        // The replaced child is detached before the new one takes its slot.
        children[index]?.parent = null
        children[index] = child
        child?.parent = this
    }

    fun insertChild(index: Int, child: LayoutNode?) {
        children.add(index, child)
        child?.parent = this
    }

    fun removeChild(index: Int) {
        children.removeAt(index)
    }

    override fun drawContent(g: Canvas, text: String?) {
        // The label colour is computed once and shared by every child.
        val color = formatLabel(text, isSelected(true), false, isEnabled)
        val count = children.size
        for (i in 0..< count) {
            val child = children[i]
            g.save()
            val offset = child!!.position
            g.translate(offset.x, offset.y)
            drawNode(g, child, color)
            g.restore()
            // In a row, a separator is drawn at each child's right edge, but not after the last
            // child.
            if (horizontal && i < count - 1) {
                drawText(g, offset.x + child.size.x, "", color)
            }
        }
    }

    override fun onPress(cursor: PointF, editorState: EventListener): Boolean {
        if (horizontal) return false
        val index = indexAtY(cursor.y)
        // Row 0 has no row above, and -1 means no rows.
        if (index == 0 || index == -1) return false
        val child = children[index - 1]
        val ds = DensityScaler
        val innerPadding = ds.dpToPx(Dimensions.dialogPadding)
        // Clamps x to just inside the padding. With pad 10 and width 200, x 5 becomes 11 and x 250
        // becomes 189.
        val controlPoint = max(innerPadding + 1, min(cursor.x, size.x - innerPadding - 1))
        // The click lands on the bottom edge of the row above.
        val ap = PointF(controlPoint, child!!.position.y + child.size.y)
        handleClick(ap)
        return true
    }

    override fun onTouch(point: PointF, listener: EventListener): Boolean {
        if (horizontal) return false
        val index = indexAtY(point.y)
        // The last row has no row below.
        if (index == -1 || index == children.size - 1) return false
        val child = children[index + 1]
        val ds = DensityScaler
        val pad = ds.dpToPx(Dimensions.dialogPadding)
        val clampedX = max(pad + 1, min(point.x, size.x - pad - 1))
        // The click lands on the top edge of the row below.
        val clickPoint = PointF(clampedX, child!!.position.y)
        handleClick(clickPoint)
        return true
    }

    // Finds the row whose band, widened by half the gap between rows, contains y.
    // A single row takes every y; with no rows there is none.
    fun indexAtY(y: Float): Int {
        val count = children.size
        // With no children this gives -1, and with one child it gives 0.
        if (count < 2) return count - 1
        // The gap is measured from the first two rows only, and layout() keeps a fixed gap. Rows
        // at y 0 and 45 with height 40 give a tolerance of 2.5, so y 42 picks row 0.
        val spacing = children[1]!!.position.y - children[0]!!.position.y
        val tolerance = (spacing - children[0]!!.size.y) / 2
        for ((i, child) in children.withIndex()) {
            // The first row is open above and the last is open below, so a y past either end maps
            // to the nearest end row.
            val overTop = i == 0 || y >= child!!.position.y - tolerance
            val overBottom = i == count - 1 || y <= child!!.position.y + child.size.y + tolerance
            if (overTop && overBottom) return i
        }
        return -1
    }

    /**
     * Highlights the background of every child in the group's marked range. Nothing is drawn when
     * nothing is marked or the range is empty.
     */
    override fun drawCursor(g: Canvas) {
        val gp = group ?: return
        val mark = gp.markIndices()
        var start = mark.first
        var end = mark.second
        if ((start == -1 && end == -1) || start == end) return
        var i = start
        // Makes the end inclusive: a mark of 1..3 highlights children 1, 2 and 3.
        end++
        while (i < end) {
            val child = children[i]!!
            val p = RectF(
                child.position.x, child.position.y,
                child.position.x + child.size.x, child.position.y + child.size.y
            )
            child.drawBackground(g, p)
            i++
        }
    }

    override fun hitTest(point: PointF, bg: Boolean, isCurrentPage: Boolean): Answer? {
        val count = children.size
        if (count == 0) return null
        // A lone child is asked directly, with no bounds check.
        if (count == 1) return children[0]!!.hitTest(point, bg, isCurrentPage)
        val ds = DensityScaler
        val tolerance = ds.dpToPx(Dimensions.TRIANGLE_HEIGHT)
        if (!bg) {
            // When bg is false, a point further than the tolerance outside the width misses.
            if (point.x < -tolerance || point.x > size.x + tolerance) return null
        }
        var target: LayoutNode? = null
        if (horizontal) {
            val spacing = children[1]!!.position.x - children[0]!!.position.x
            // Uses the same half-gap band test as indexAtY, but along x.
            val tolerance = (spacing - children[0]!!.size.x) / 2
            for ((i, child) in children.withIndex()) {
                val overLeft = i == 0 || point.x >= child!!.position.x - tolerance
                val overRight = i == count - 1 || point.x <= child!!.position.x + child.size.x + tolerance
                if (overLeft && overRight) {
                    target = child
                    break
                }
            }
        } else {
            val index = indexAtY(point.y)
            if (index != -1) target = children[index]
        }
        if (target != null) {
            // Converts the point into the target's own coordinates.
            val ap = PointF(point.x - target.position.x, point.y - target.position.y)
            return target.hitTest(ap, bg, isCurrentPage)
        }
        return null
    }

    override fun layout() {
        // An empty container keeps zero size and baseline.
        size.x = 0f
        size.y = 0f
        baseline = 0f
        if (children.isEmpty()) return
        if (horizontal) {
            updatePaint()
            // The separator width is measured with the paint that updatePaint() just refreshed.
            val space = textPaint!!.measureText("")
            for (child in children) {
                child!!.scale = scale
                child.layout()
                baseline = max(baseline, child.baseline)
            }
            // Children share the highest baseline, raised to at least the ascent. With child
            // baselines 10 and 14 and an ascent of 12, the baseline is 14 and the first child sits
            // at y 4.
            baseline = max(baseline, ascent)
            val count = children.size
            for (i in 0..< count) {
                val child = children[i]!!
                child.setPosition(size.x, baseline - child.baseline)
                size.x += child.size.x
                size.y = max(size.y, child.position.y + child.size.y)
                if (i < count - 1) size.x += space
            }
            size.y = max(size.y, baseline + descent)
            return
        }
        val ds = DensityScaler
        var dy = 0f
        // Column rows are 5dp apart. With heights 20 and 30 and a 5px gap, rows sit at y 0 and 25
        // and the height is 55.
        val space = ds.dpToPx(5f)
        var first = true
        for (child in children) {
            child!!.scale = scale
            child.layout()
            if (!first) dy += space
            child.setPosition(0f, dy)
            dy += child.size.y
            size.x = max(size.x, child.size.x)
            first = false
        }
        size.y = dy
        val lastChild = children[children.size - 1]!!
        // A column's baseline is the last row's baseline.
        baseline = lastChild.position.y + lastChild.baseline
    }

    companion object
}
