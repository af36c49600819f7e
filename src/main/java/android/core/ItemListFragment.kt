/*
 * Shows the catalog's items in a list inside a master-detail layout and passes the tapped item's
 * text to selectItem. Each call to onCreateView builds a new ListView. The list's scroll state is
 * saved in onPause and reapplied to the next ListView, so the position carries over while this
 * fragment object lives.
 */
package android.core

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

class ItemListFragment : DetailFragment2() {
    private var listView: ListView? = null
    /**
     * Kept only on this fragment object. Nothing here writes it to the saved-state Bundle, so it
     * is null again for a newly created fragment.
     */
    private var listState: Parcelable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val context = requireActivity()
        val list = ListView(context)
        listView = list
        DialogHelper.getInstance().setViewBackground(list)
        list.setAdapter(SpinnerItemAdapter(this, context))
        list.setDividerHeight(0)
        list.setOnItemClickListener { parent, view, position, id ->
            val item = ItemCatalog.getItems()!![position]
            selectItem(item.getText())
        }
        listState?.let { list.onRestoreInstanceState(it) }
        return MasterDetailLayout(context, list, false)
    }

    override fun onPause() {
        listState = listView?.onSaveInstanceState()
        super.onPause()
    }

    companion object {
        /** A row of the list, laid out by its fragment. */
        fun forwardView(fragment: ItemListFragment, view: View, index: Int, itemCount: Int, isPrimary: Boolean): View =
            fragment.layoutItem(view, index, itemCount, isPrimary)
    }
}
