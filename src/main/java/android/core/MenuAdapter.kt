/*
 * Adapter for the menu list. Position 0 is a fixed header entry, and each later position n shows
 * the label of table n-1 from ConstantTable.getTables(). Each row is a new TextView. The header
 * row also gets a right-aligned icon inside a RelativeLayout. Every row then goes to the
 * fragment's layoutItem with its index, the total count and a header flag.
 */
package android.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cz.syredex.R

class MenuAdapter(private val fragment: ItemListFragment2, context: Context?) : ArrayAdapter<Any?>(context!!, android.R.layout.simple_selectable_list_item, ConstantTable.getTables()) {

	private fun createItemView(index: Int, convertView: View?, parent: ViewGroup?): View {
		val context: FragmentActivity? = fragment.getActivity()
		val label: String
		if (index == 0) {
			label = AppContext.getInstance().format2(NamedValue.decodeString("".intern()))
		} else {
			// Offset by one to account for the header; e.g. position 3 reads table 2, cast to
			// LiteralTable.
			label = AppContext.getInstance().format2((getItem(index - 1) as LiteralTable).getLabel())
		}
		// convertView is not reused, so each call builds a fresh view.
		var view: View? = TextView(context)
		(view as TextView).setText(label)
		(view as TextView).setTextAppearance(context, android.R.style.TextAppearance_Medium)

		if (index == 0) {
			val wrapper = RelativeLayout(context)
			var params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
			params.addRule(RelativeLayout.CENTER_VERTICAL)
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
			// Keeps the label left of the icon so long text stops short of it. This rule finds the
			// icon through the id c3, which is set on the icon below.
			params.addRule(RelativeLayout.LEFT_OF, R.id.c3)
			wrapper.addView(view, params)

			val helpIcon = TextView(context)
			helpIcon.setId(R.id.c3)
			helpIcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_like, 0)
			helpIcon.setPadding(0, 0, 0, 0)
			params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
			params.addRule(RelativeLayout.CENTER_VERTICAL)
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
			wrapper.addView(helpIcon, params)

			view = wrapper
		}

		val isFirst: Boolean = index == 0
		val entryCount: Int = getCount()
		return ItemListFragment2.buildItemView(fragment, view!!, index, entryCount, isFirst)
	}

	override fun getDropDownView(index: Int, convertView: View?, parent: ViewGroup): View {
		return createItemView(index, convertView, parent)
	}

	override fun getCount(): Int {
		// One more than the number of tables, to make room for the header row.
		return ConstantTable.getTables().size + 1
	}

	override fun getView(index: Int, convertView: View?, parent: ViewGroup): View {
		return createItemView(index, convertView, parent)
	}
}
