package android.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

/**
 * Shows the steps as a selectable list. Tapping a step selects it.
 */
class SelectionListFragment : DetailFragment2() {
    @JvmField
    var listView: ListView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val activity = requireActivity()
        listView = ListView(activity)
        DialogStyler.instance.setViewBackground(listView!!)
        listView!!.adapter = StepListAdapter(this)
        listView!!.dividerHeight = 0
        // Select the item at the tapped position
        listView!!.setOnItemClickListener { _, _, position, _ ->
            selectItem(SelectionItem.fromPosition(position))
        }
        return MasterDetailLayout(activity, listView!!, false)
    }

    companion object {
        /** A row of the list, laid out by its fragment ([layoutItem]). */
        @JvmStatic
        fun createRow(fragment: SelectionListFragment, view: View, index: Int, itemCount: Int, isPrimary: Boolean): View =
            fragment.layoutItem(view, index, itemCount, isPrimary)
    }
}
