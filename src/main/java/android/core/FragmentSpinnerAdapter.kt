/*
 * Adapts an array of integers to a spinner. Both the closed view and each dropdown row are built
 * by createItemView as prefixed, formatted text.
 */
package android.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import cz.syredex.R

/**
 * Construction throws if context is null, because of the !! in the superclass call.
 */
class FragmentSpinnerAdapter(
    val fragment: SelectionOwner,
    context: Context?,
    val items: Array<Int>, // @param items Spinner items
    var prefix: String
) : ArrayAdapter<Int>(context!!, android.R.layout.simple_spinner_item, items) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View = createItemView(position,convertView,parent)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = createItemView(position,convertView,parent)

    /**
     * Builds a new TextView on every call, ignoring view, and uses the fragment's activity as
     * context. The text is prefix followed by the item, passed through TextFormatter; for example,
     * prefix "x" and item 3 are formatted as "x3".
     */
    fun createItemView(i: Int, view: View?, group: ViewGroup): View {
        val activity = fragment.activity

        return TextView(activity).apply {
            text = TextFormatter.instance.format("" + prefix + "" + items[i])
            setTextAppearance(activity, R.style.spinner_item_style)

            // 8dp padding on every side
            val paddingPx = ScreenUtils.instance.dpToPx(8f).toInt()
            setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
        }
    }
}
