package android.core

import android.view.View
import android.widget.AdapterView

/** A tap on a result-history row: toggles the row while rows are being selected, else copies the entry. */
class ItemClickHandler(private val list: ResultListView) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        if (list.selectionActive) {
            list.toggleSelection(position)
        } else {
            list.copyItem(position, view)
        }
    }
}
