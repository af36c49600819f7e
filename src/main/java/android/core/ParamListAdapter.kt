/*
 * Feeds ItemPickerDialog's parallel itemTypes and items lists to a list or spinner and builds each
 * row through source.createRow. Rows of type 1 and 2 carry a string, and rows of type 3 carry a
 * GameNode. The first row of each run of equal types gets a localized header, and null items are
 * drawn as disabled rows.
 */
package android.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

class ParamListAdapter(private val source: ItemPickerDialog, context: Context?) :
	ArrayAdapter<Any>(context!!, android.R.layout.simple_selectable_list_item, source.itemTypes!!) {

	fun createItemView(position: Int, convertView: View?, parent: ViewGroup?): View? {
		val itemType = source.itemTypes!![position]
		val item = source.items!![position]

		var headerText: String? = null
		// Any type other than 1, 2 or 3 yields null, which getView and getDropDownView turn into
		// an exception.
		if (itemType == null || itemType != 1) {
			if (itemType == null || itemType != 2) {
				if (itemType == null || itemType != 3) {
					return null
				}

				val expr = item as GameNode?
				if (isSeparator(position)) {
					headerText = LocaleText.instance.format2(XorCodec.decode(""),
						*arrayOfNulls(0))
				}
				return source.createRow(position, headerText, null, expr, expr == null)
			}

			if (isSeparator(position)) {
				// For type 2 rows, the header key depends on whether the current mode's filter is
				// CalcMode2.BASIC.
				val mode = BaseController.current.getMode()!!
				val key = if (mode.getFilter() == CalcMode2.BASIC) {
					XorCodec.decode("")
				} else {
					Fonts.decodeString("")
				}
				headerText = LocaleText.instance.format2(key, *arrayOfNulls(0))
			}
			return source.createRow(position, headerText, item as String?, null, item == null)
		}

		if (isSeparator(position)) {
			headerText = LocaleText.instance.format2(Fonts.decodeString(""),
				*arrayOfNulls(0))
		}
		return source.createRow(position, headerText, item as String?, null, item == null)
	}

	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		return createItemView(position, convertView, parent)!!
	}

	override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
		return createItemView(position, convertView, parent)!!
	}

	fun isSeparator(position: Int): Boolean {
		if (position == 0) {
			return true
		}

		val currentType = source.itemTypes!![position]
		val previousType = source.itemTypes!![position - 1]

		// Position 0 always starts a group. For example, types [1, 1, 3] mark positions 0 and 2 as
		// separators.
		return currentType !== previousType
	}

	/**
	 * Null items are disabled, which is why areAllItemsEnabled reports false.
	 */
	override fun isEnabled(position: Int): Boolean {
		return source.items!![position] != null
	}

	override fun areAllItemsEnabled(): Boolean {
		return false
	}
}
