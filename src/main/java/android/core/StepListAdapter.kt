/*
 * Shows SelectionOwner.details as list rows. Each position builds a fresh vertical layout, with
 * the detail's title in medium text over its summary in small text, wrapped by
 * SelectionListFragment.createRow. The row count is details.defaultIndex, and an item and its id
 * are just the position.
 */
package android.core

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

class StepListAdapter(val owner: SelectionListFragment) :
    BaseAdapter() {
    override fun getCount(): Int {
        return SelectionOwner.details.defaultIndex
    }

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val act = this.owner.activity
        val padInPx = DensityScaler.dpToPx(6.0f).toInt()
        val layout = LinearLayout(act)
        // 1 is LinearLayout.VERTICAL, which places the summary below the title.
        layout.orientation = 1
        val tv1 = TextView(act)
        tv1.setText(
            SelectionOwner.details.getDetailTitle(
                SelectionOwner.details.getDetailKey(
                    position
                )
            )
        )
        tv1.setTextAppearance(act, android.R.style.TextAppearance_Medium)
        // Bottom padding only, 6 dp in pixels, separates the title from the summary.
        tv1.setPadding(0, 0, 0, padInPx)
        layout.addView(tv1)
        val tv2 = TextView(act)
        tv2.setText(
            SelectionOwner.details.getDetailSummary(
                SelectionOwner.details.getDetailKey(
                    position
                )
            )
        )
        tv2.setTextAppearance(act, android.R.style.TextAppearance_Small)
        layout.addView(tv2)
        // createRow receives the position and the total from getCount().
        return SelectionListFragment.createRow(
            this.owner,
            layout,
            position,
            this.count,
            false
        )
    }
}
