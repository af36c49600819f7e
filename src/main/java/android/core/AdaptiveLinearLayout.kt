package android.core

import android.content.Context
import android.widget.LinearLayout

/**
 * The LinearLayout with adaptive switching between horizontal and vertical
 * orientations.
 *
 * @see LinearLayout
 */
class AdaptiveLinearLayout(context: Context?) : LinearLayout(context) {

    init {
        setOrientation(LinearLayout.HORIZONTAL)
        setClipChildren(false)
        setClipToPadding(false)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (getChildCount() > 0 && getOrientation() == HORIZONTAL) {
            val child = getChildAt(0)
            val contentWidth = getWidth() - getPaddingLeft() - getPaddingRight()
            if (child.getMeasuredWidth() >= contentWidth * THRESHOLD) {
                setOrientation(VERTICAL)

                // request a new layout of the view tree after the orientation change
                post(Runnable { DensityScaler.requestLayoutTree(this) })
            }
        }
        super.onLayout(changed, l, t, r, b)
    }

    companion object {
        /**
         * The ratio at which layout will change to vertical orientation.
         */
        const val THRESHOLD: Float = 0.9f
    }
}
