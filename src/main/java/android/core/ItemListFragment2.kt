/*
 * A fragment that shows a plain ListView of menu entries, wrapped in a MasterDetailLayout.
 * Clicking an entry passes its position, as a string, to selectItem. MenuAdapter builds each row
 * and calls back through buildItemView to layoutItem. The list's scroll state is saved in onPause
 * and restored the next time the view is created.
 */
package android.core

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.fragment.app.FragmentActivity

class ItemListFragment2 : DetailFragment2() {

	private var listView: ListView? = null

	/**
	 * Kept across view recreation: onPause writes it and onCreateView reads it. It stays null
	 * until the first pause.
	 */
	private var listState: Parcelable? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		super.onCreateView(inflater, container, savedInstanceState)
		val context: FragmentActivity = requireActivity()
		val list: ListView = ListView(context)

		listView = list
		list.setAdapter(MenuAdapter(this, context))
		list.setDividerHeight(0)

		val styler: DialogStyler = DialogStyler.getInstance()
		styler.setViewBackground(list)

		list.setOnItemClickListener { adapterView, view, itemPosition, itemId -> handleItemClick(this, adapterView, view, itemPosition, itemId) }

		if (listState != null) {
			list.onRestoreInstanceState(listState!!)
		}

		return MasterDetailLayout(context, list, false)
	}

	override fun onPause() {
		// Stays null if the view was never created.
		listState = if (listView != null) listView!!.onSaveInstanceState() else null
		super.onPause()
	}

	companion object {

		fun buildItemView(fragment: ItemListFragment2, view: View, index: Int, itemCount: Int, isPrimary: Boolean): View {
			return fragment.layoutItem(view, index, itemCount, isPrimary)
		}

		private fun handleItemClick(fragment: ItemListFragment2, adapterView: AdapterView<*>?, view: View?, itemPosition: Int, itemId: Long) {
			fragment.selectItem(itemPosition.toString())
		}
	}
}
