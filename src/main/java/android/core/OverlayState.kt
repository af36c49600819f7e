package android.core

import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import android.view.View
import android.widget.PopupWindow

/**
 * The selection handles shown over the screen: two small popups ([RangeMarkerView]s) at the start
 * and the end of the selection of one view (their owner). The companion holds the handles and
 * their geometry; [instance] answers for the overlay as a whole (a tap elsewhere dismisses it).
 */
class OverlayState {

    val isShowing: Boolean
        get() = owner != null

    /** The view whose selection the handles mark. */
    val view: View?
        get() = owner

    fun getTopView(): View? = owner

    fun getTopOverlay(): Any? = owner

    fun dismiss(view: View) = Companion.dismiss(view)

    fun hide(view: View) = Companion.dismiss(view)

    companion object {
        @JvmField
        val instance = OverlayState()

        private var owner: MeasuredLayout? = null

        /** The owner: the handles are placed in its coordinates. */
        @JvmStatic
        var anchorView: View? = null

        /** The owner's visible content; the handles are clipped to it. */
        @JvmStatic
        var bounds: RectF? = null

        @JvmStatic
        var barWidth: Float? = null

        @JvmStatic
        var markerSize: Float? = null

        /** A single handle in the middle of its marker: the selection is a cursor. */
        @JvmStatic
        var isCentered: Boolean = false

        /** The end handle's popup. */
        @JvmStatic
        var popup: PopupWindow? = null

        /** The start handle's popup. */
        @JvmStatic
        var altPopup: PopupWindow? = null

        private val positions = HashMap<PopupWindow, PointF>()

        @JvmStatic
        fun currentOwner(): MeasuredLayout? = owner

        @JvmStatic
        fun isCursorMode(): Boolean = isCentered

        /**
         * Shows the start ([right] false) or end handle of [view]'s selection with its bar over the
         * line that ends at [pos] ([height] high).
         */
        @JvmStatic
        fun showHandle(
            context: Context, mode: Theme, view: MeasuredLayout, pos: PointF, height: Float, right: Boolean,
            locked: Boolean, clip: RectF?, left: Int, width: Int
        ) {
            if (owner != null && owner !== view) dismiss(owner!!)
            owner = view
            anchorView = view
            bounds = clip
            val screen = ScreenUtils.instance
            markerSize = screen.dpToPx(6f) * screen.getScaleFactor(mode)
            barWidth = screen.dpToPx(2f) * screen.getScaleFactor(mode)
            val marker = RangeMarkerView(context, mode, height, !right)
            val window = PopupWindow(marker, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
            window.isClippingEnabled = false
            if (right) popup = window else altPopup = window
            place(window, pos, height, right)
            if (view.windowToken != null) {
                val at = locationOf(window)
                window.showAtLocation(view, 0, at.x.toInt(), at.y.toInt())
            }
        }

        /** Moves a shown handle to a new end of the selection. */
        @JvmStatic
        fun moveHandle(right: Boolean, pos: PointF, height: Float, locked: Boolean, clip: RectF?) {
            val window = (if (right) popup else altPopup) ?: return
            bounds = clip
            (window.contentView as RangeMarkerView).barHeight = height
            place(window, pos, height, right)
            window.contentView.requestLayout()
            updatePopup(window)
        }

        // The bar of the start handle begins at the selection's x, the end handle's bar ends there;
        // both reach from the line's top down past it to the marker.
        private fun place(window: PopupWindow, pos: PointF, height: Float, right: Boolean) {
            val size = 2 * markerSize!!
            positions[window] = PointF(if (right) pos.x - size else pos.x, pos.y - height)
        }

        private fun locationOf(window: PopupWindow): PointF {
            val at = IntArray(2)
            anchorView!!.getLocationInWindow(at)
            val p = positions[window]!!
            return PointF(at[0] + p.x, at[1] + p.y)
        }

        /** Puts the popup where its handle belongs, at its content's measured size. */
        @JvmStatic
        fun updatePopup(window: PopupWindow) {
            if (!window.isShowing || anchorView == null) return
            val at = locationOf(window)
            val content = window.contentView
            window.update(at.x.toInt(), at.y.toInt(), content.measuredWidth, content.measuredHeight)
        }

        /** Hides [view]'s handles. */
        fun dismiss(view: View) {
            if (owner !== view) return
            popup?.dismiss()
            altPopup?.dismiss()
            popup = null
            altPopup = null
            positions.clear()
            owner = null
            anchorView = null
            bounds = null
            isCentered = false
        }
    }
}
