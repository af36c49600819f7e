/*
 * Supplies ItemCatalog.items to a list or spinner, drawing both the closed and the drop-down rows
 * through createItemView. Each call builds a fresh TextView, ignoring convertView, and sets its
 * text to the item's wrapChecked text formatted by LocaleText. It then returns whatever
 * ItemListFragment.forwardView makes of that view, given the position and item count. The
 * constructor requires a non-null context and non-null ItemCatalog.items.
 */
package android.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class SpinnerItemAdapter(
    private val fragment: ItemListFragment,
    context: Context?
) : ArrayAdapter<TextHolder>(context!!, android.R.layout.simple_selectable_list_item, ItemCatalog.items!!) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createItemView(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createItemView(position, convertView, parent)
    }

    fun createItemView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val activity = fragment.activity
        val textView = TextView(activity)
        val item = getItem(position)
        val wrappedText = ItemCatalog.wrapChecked(item!!.text)

        textView.text = LocaleText.instance.format2(wrappedText)
        textView.setTextAppearance(activity, android.R.style.TextAppearance_Medium)

        return ItemListFragment.forwardView(
            fragment, textView, position, count, false
        )
    }
}
