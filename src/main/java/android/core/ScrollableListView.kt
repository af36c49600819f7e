/*
 * ListView that, with scrolling disabled, measures to its full content height and writes it into
 * its layout params so a parent sizes it to show every row.
 */
package android.core

import android.content.Context
import android.view.View
import android.widget.ListView

abstract class ScrollableListView(
    context: Context
) : ListView(
    context
) {
    public override fun onMeasure(
        w: Int,
        h: Int
    ) {
        if (scrollEnabled) {
            super.onMeasure(
                w,
                h
            )
        } else {
            // Measure with an unbounded height so the list shows all its rows.
            super.onMeasure(
                w,
                View.MeasureSpec.makeMeasureSpec(
                    Int.MAX_VALUE shr 2,
                    -Int.MAX_VALUE - 1
                )
            )
            val params =
                layoutParams!!
            params.height =
                measuredHeight
        }
    }

    /**
     * Setting this also toggles the vertical scrollbar; onMeasure reads it on the next measure
     * pass.
     */
    var scrollEnabled = true
        set(value) {
            field = value
            isVerticalScrollBarEnabled = value
        }
}
