/*
 * Feeds a dropdown whose row 0 is a header and whose later rows show the titles of
 * UnitTable.unitSystems, shifted by one. Both the closed and the open view come from buildView,
 * which builds new views on every call. The header lays out its label beside a right-aligned icon.
 * Every row is padded and passed through DetailFragment2.wrapWithCount with its position and the
 * total count.
 */
package android.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cz.syredex.R

class DropdownListAdapter(
    val host: HostCallbacks?,
    context: Context
) : ArrayAdapter<Any>(
    context,
    android.R.layout.simple_selectable_list_item,
    UnitTable.unitSystems
) {

    /**
     * Same view as getView, so the dropdown rows and the closed spinner look alike.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return buildView(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return buildView(position, convertView, parent)
    }

    /**
     * convertView and parent are ignored; the context comes from ScreenUtils' current activity,
     * not from the adapter's own context.
     */
    fun buildView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val context = ScreenUtils.getInstance().getCurrentActivity()

        val label = TextView(context)
        // The header text comes from a fixed resource string rather than from an item.
        val labelText = if (position == 0) {
            LocaleText.getInstance().format2(ResourceStringsB.decode(""), *arrayOfNulls<Any>(0))
        } else {
            // Rows map to item position − 1; position 3 shows item 2, which must be a Section or
            // the cast throws.
            val item = getItem(position - 1) as Section
            LocaleText.getInstance().format2(item.title, *arrayOfNulls<Any>(0))
        }
        label.setText(labelText)
        label.setTextAppearance(context, android.R.style.TextAppearance_Medium)

        val tableUtils = ScreenUtils.getInstance()
        // Both sizes are converted from dp to pixels; margin becomes the outer row's side padding
        // and spacing the label's top and bottom padding.
        val margin = tableUtils.dpToPx(AppConstants.getIconSizeSmall().toFloat()).toInt()
        val spacing = tableUtils.dpToPx(AppConstants.getIconSizeLarge().toFloat()).toInt()
        label.setPadding(0, spacing, 0, spacing)

        val innerView: View
        if (position == 0) {
            val row = RelativeLayout(context)
            innerView = row
            ViewHelper.configureView(row as View, true)

            // -2 is WRAP_CONTENT; LEFT_OF c3 stops the label running under the icon, which gets
            // that id below so the rule resolves.
            val labelParams = RelativeLayout.LayoutParams(-2, -2)
            labelParams.addRule(RelativeLayout.CENTER_VERTICAL)
            labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            labelParams.addRule(RelativeLayout.LEFT_OF, R.id.c3)
            row.addView(label as View, labelParams)

            val arrow = TextView(context)
            arrow.setId(R.id.c3)
            // The drawable sits on the right of this otherwise empty TextView.
            arrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_like, 0)
            arrow.setPadding(0, 0, 0, 0)

            val arrowParams = RelativeLayout.LayoutParams(-2, -2)
            arrowParams.addRule(RelativeLayout.CENTER_VERTICAL)
            arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            row.addView(arrow as View, arrowParams)
        } else {
            innerView = label as View
        }

        val linearRow = LinearLayout(context)
        ViewHelper.configureView(linearRow as View, true)
        linearRow.setPadding(margin, 0, margin, 0)
        val countInstance = DetailFragment2.Companion
        // The header flag lets wrapWithCount treat row 0 differently from item rows.
        linearRow.addView(
            countInstance.wrapWithCount(context, innerView, position, getCount(), position == 0)
        )
        return linearRow
    }

    /**
     * One extra row for the header: three unit systems give four rows, positions 1–3 showing items
     * 0–2.
     */
    override fun getCount(): Int = UnitTable.unitSystems.size + 1
}
