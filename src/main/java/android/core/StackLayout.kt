package android.core

import android.content.Context
import android.view.View
import android.widget.LinearLayout

/** Vertical LinearLayout that can pin its second child to the bottom or stack its children from the bottom up **/
class StackLayout(context: Context) : LinearLayout(context) {

    var mode: StackMode = StackMode.SPLIT

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (this.mode == StackMode.SPLIT && this.childCount == 2) {
            // Pin the first child to the top and the second to the bottom
            val upper = this.getChildAt(0);
            val lower = this.getChildAt(1);

            val leftPad = this.paddingLeft;
            val topPad = this.paddingTop;
            val bottomPad = this.paddingBottom;

            val ph = upper.measuredHeight + lower.measuredHeight

            // Only when both children fit in the available height
            if (this.measuredHeight - topPad - bottomPad > ph) {
                upper.layout(
                        leftPad, topPad,
                        leftPad + upper.measuredWidth, topPad + upper.measuredHeight
                );

                lower.layout(
                        leftPad, this.measuredHeight - bottomPad - lower.measuredHeight,
                        leftPad + lower.measuredWidth, this.measuredHeight - bottomPad
                )
            } else {
                super.onLayout(changed, l, t, r, b);
            }
        } else if (this.mode == StackMode.BOTTOM_UP) {
            // Arrange child elements bottom to top
            val leftPad = this.paddingLeft
            val bottomPad = this.paddingBottom

            var currBottom = this.measuredHeight - bottomPad;

            for (i in this.childCount - 1 downTo 0) {
                val child = this.getChildAt(i);
                val currTop = currBottom - child.measuredHeight;

                child.layout(leftPad, currTop, leftPad + child.measuredWidth, currBottom);

                currBottom = currTop;
            }
        } else {
            super.onLayout(changed, l, t, r, b);
        }
    }

    /**
     * Stretch the layout to the inner height of the enclosing container, limited by the direct parent
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Call super first
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!AppContainer.instance.isWideLayout()) {
            val width = this.measuredWidth;
            val height = this.measuredHeight;

            val parent = DensityScaler.instance.findParentOfType(this)
            if (parent != null) {
                val h = parent.measuredHeight - parent.paddingTop - parent.paddingBottom;
                val y = Math.min(h, (this.parent as View).measuredHeight);

                if (y > height) {
                    setMeasuredDimension(width, y)
                }
            }
        }
    }

    /**
     * Initialize stack layout
     */

    init {
        this.orientation = LinearLayout.VERTICAL;
    }

}
