/*
 * Draws a shaded crop overlay with corner handles and maps touches to those corners. findHandleAt,
 * drawCorner and updateExclusionRects all build on a 20dp arm. The touch threshold and the
 * gesture-exclusion half-size are both 1.5 times that arm, so changing one size alone makes the
 * touch area, the drawn corners and the gesture exclusion disagree. Both paints are read from
 * SelectionHolder. drawCropOverlay changes framePaint's stroke width, so that change is shared
 * with anything else using the holder's paint.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import androidx.core.view.ViewCompat

class CropRenderer {

    val framePaint: Paint get() = SelectionHolder.framePaint

    val handlePaint: Paint get() = SelectionHolder.handlePaint

    /**
     * Returns the first corner whose x and y distances are both within th, together with the
     * offset from that corner to the touch, or null if no corner is that close. Corners are tried
     * in the order TL, TR, BR, BL, so on a rectangle smaller than th the earlier corner wins.
     * Example: with th at 30 px, a touch 10 px right of left and 5 px below top gives TOP_LEFT
     * with offset (10, 5).
     */
    fun findHandleAt(rect: RectF, x: Float, y: Float): Pair<DragHandle, PointF>? {
        val dtp = ScreenUtils.instance.dpToPx(20f)
        val th = dtp * 1.5f // Touch threshold

        val dTL = Math.abs(x - rect.left)
        val dTR = Math.abs(x - rect.right)
        val dBT = Math.abs(y - rect.top)
        val dBB = Math.abs(y - rect.bottom)

        // Check corners
        if (dTL <= th && dBT <= th) {
            val grabOffset = PointF(x - rect.left, y - rect.top)
            return Pair(DragHandle.TOP_LEFT, grabOffset)
        }
        if (dTR <= th && dBT <= th) {
            val grabOffset = PointF(x - rect.right, y - rect.top)
            return Pair(DragHandle.TOP_RIGHT, grabOffset)
        }
        if (dTR <= th && dBB <= th) {
            val grabOffset = PointF(x - rect.right, y - rect.bottom)
            return Pair(DragHandle.BOTTOM_RIGHT, grabOffset)
        }
        if (dTL <= th && dBB <= th) {
            val grabOffset = PointF(x - rect.left, y - rect.bottom)
            return Pair(DragHandle.BOTTOM_LEFT, grabOffset)
        }

        return null
    }

    /**
     * The side strips span only top to bottom, so the four shaded bands never overlap.
     */
    fun drawCropOverlay(canvas: Canvas, w: Int, h: Int, rect: RectF) {
        // Shade the area outside the crop rectangle
        canvas.drawRect(0f, 0f, w.toFloat(), rect.top, handlePaint)
        canvas.drawRect(0f, rect.top, rect.left, rect.bottom, handlePaint)
        canvas.drawRect(rect.right, rect.top, w.toFloat(), rect.bottom, handlePaint)
        canvas.drawRect(0f, rect.bottom, w.toFloat(), h.toFloat(), handlePaint)

        // Draw border
        framePaint.strokeWidth = ScreenUtils.instance.dpToPx(0.5f)
        // The border is drawn at 0.5dp before the stroke is widened to 4dp for the handles;
        // swapping these steps would draw a thick border.
        canvas.drawRect(rect, framePaint)

        // Draw corner handles
        framePaint.strokeWidth = ScreenUtils.instance.dpToPx(4f)

        // dx and dy point each arm inward along the edges; for example (-1, 1) at the top right
        // sends the arms left and down.
        drawCorner(canvas, rect.left, rect.top, 1, 1, framePaint)    // TL
        drawCorner(canvas, rect.right, rect.top, -1, 1, framePaint)  // TR
        drawCorner(canvas, rect.right, rect.bottom, -1, -1, framePaint) // BR
        drawCorner(canvas, rect.left, rect.bottom, 1, -1, framePaint)   // BL
    }

    fun drawCorner(canvas: Canvas, x: Float, y: Float, dx: Int, dy: Int, paint: Paint) {
        val arm = ScreenUtils.instance.dpToPx(20f)
        val off = ScreenUtils.instance.dpToPx(4f)
        // Moves the start half of off outward, so the 4dp stroke sits outside the border. Example:
        // at the top left with off = 8 px, the start is 4 px left of and 4 px above the corner.
        val px = x - (dx * off / 2f)
        val py = y - (dy * off / 2f)
        canvas.drawLine(px, py, px + (dx * arm), py, paint) // Horizontal
        canvas.drawLine(px, py, px, py + (dy * arm), paint) // Vertical
    }

    /**
     * Keeps system edge gestures out of a square around each corner, so dragging a corner near the
     * screen edge reaches the view. A null rect returns without changing the view's current list.
     */
    fun updateExclusionRects(view: View, rect: RectF?) {
        if (rect == null) return

        // The half-size equals findHandleAt's touch threshold, and roundOut expands each square
        // outward to whole pixels.
        val size = ScreenUtils.instance.dpToPx(20f) * 1.5f
        val exclusionList = listOf(
            Rect().also { RectF(rect.left - size, rect.top - size, rect.left + size, rect.top + size).roundOut(it) }, // TL
            Rect().also { RectF(rect.right - size, rect.top - size, rect.right + size, rect.top + size).roundOut(it) }, // TR
            Rect().also { RectF(rect.left - size, rect.bottom - size, rect.left + size, rect.bottom + size).roundOut(it) }, // BL
            Rect().also { RectF(rect.right - size, rect.bottom - size, rect.right + size, rect.bottom + size).roundOut(it) }  // BR
        )
        ViewCompat.setSystemGestureExclusionRects(view, exclusionList)
    }
}
