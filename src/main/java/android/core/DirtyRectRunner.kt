/*
 * Repaints the cursor area of an ExprView. When run with the view attached and its scrollbar
 * visible, it takes BaseController.lock, invalidates the previous and current cursor rectangles
 * shifted by scroll and left inset, and reposts itself after 700 ms while the cursor is visible.
 * Rectangles that cross the view's edges are also invalidated in up to three ancestors.
 */
package android.core

import android.graphics.RectF
import android.view.View

/**
 * Runner to periodically update and mark for redrawing the cursor rectangle.
 */
class DirtyRectRunner(@JvmField val view: ExprView) : Runnable
{
    // Last rectangle from getCursorRect, kept unshifted so the next update can erase it; null when
    // there is none.
    @JvmField
    var lastRect: RectF? = null
    @JvmField
    var active = false

    fun updateRect()
    {
        // Mark old rectangle
        val oldBounds = lastRect
        // The old area is always repainted, which erases a cursor that moved or vanished.
        if (oldBounds != null) invalidateRect(oldBounds)

        // Mark new rectangle
        val newBounds =
            view.getCursorRect()
        lastRect = newBounds
        // RectF compares by value, so a cursor that has not moved is not invalidated twice.
        if (newBounds != null && newBounds != oldBounds) invalidateRect(
            newBounds
        )
    }

    fun invalidateRect(bounds: RectF)
    {
        val cursor = RectF(bounds)

        // Offset by the scroll position and widen by one pixel
        val scrolledX = view.getScrollPosition()
        val scrolledY = view.getScrollOffsetY()
        cursor.left = cursor.left + scrolledX
        cursor.top = cursor.top + scrolledY
        // Example: bounds 10,5,12,20 with scroll 3,0 and inset 4 become 17,5,20,21.
        cursor.right = cursor.right + (scrolledX + 1)
        cursor.bottom = cursor.bottom + (scrolledY + 1)
        val currOffset = view.getLeftInset()
        cursor.left = cursor.left + currOffset
        val currentLeft = cursor.left
        cursor.right = cursor.right + currOffset
        val currentRight = cursor.right
        view.invalidate(currentLeft.toInt(), cursor.top.toInt(), currentRight.toInt(), cursor.bottom.toInt())

        // Invalidate up to three parents when the rectangle extends past the view
        if (cursor.left < 0 || cursor.right >= view.getWidth())
        {
            var target: View = view
            var j = 0
            while (j < 3)
            {
                // Adds the child's position so the rectangle is in its parent's coordinates before
                // that parent is invalidated.
                cursor.left = cursor.left + target.left.toFloat()
                cursor.top = cursor.top + target.top.toFloat()
                cursor.right = cursor.right + target.left.toFloat()
                cursor.bottom = cursor.bottom + target.top.toFloat()
                val parent = target.parent ?: break
                target = parent as View

                target.invalidate(
                    cursor.left.toInt(), cursor.top.toInt(), cursor.right.toInt(),
                    cursor.bottom.toInt()
                )
                j++
            }
        }
    }

    override fun run()
    {
        val scroll = view.isScrollbarVisible
        // Forced true when the scrollbar is hidden; otherwise it flips on each run.
        active = !scroll || !active
        if (view.getParent() != null && scroll)
        {
            synchronized(BaseController.lock) {
                updateRect()

                // Restart cursor blink timer
                if (InputLineView.isCursorVisible(view))
                    view.postDelayed(
                        this,
                        700L
                    )
            }
        }
    }

    fun isActive(): Boolean
    {
        return active
    }

    fun setActive(active: Boolean)
    {
        this.active = active
    }
}
