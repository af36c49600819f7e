/*
 * Lists ConversionRate items for one category, read from the fragment's argument, inside a
 * ConstantsActivity. If category 0 has no items, an empty-text view is shown instead of the list.
 * Tapping a row, or choosing action 0 or 1, builds a GameNode, passes it back through setResult
 * and finishes the activity. Actions 2 and 3 change the expression list in AppSettings2 and then
 * call refreshList. refreshList mutates the same items list the adapter holds, so
 * notifyDataSetChanged shows the new contents.
 */
package android.core

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import cz.syredex.view.constants.ConstantsActivity

import cz.syredex.R

class ItemPickerFragment : ContentFragment() {

	@JvmField
	var container: LinearLayout? = null
	@JvmField
	var listView: ListView? = null
	@JvmField
	var items: MutableList<ConversionRate>? = null

	/** The group of constants the page lists (its argument; 0: the favourites). */
	fun categoryCode(): String? = arguments?.getString("")

	/**
	 * Logs before the superclass creates the fragment.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		Logger.instance.buildLog(DecimalPair2.decodeString(""))
		super.onCreate(savedInstanceState)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val activity: ConstantsActivity = this.activity as ConstantsActivity
		super.onCreateView(inflater, container, savedInstanceState)
		this.container = LinearLayout(activity)
		this.container!!.orientation = LinearLayout.VERTICAL
		DialogStyler.instance.setViewBackground(this.container!!)
		// The argument must be present and numeric; !! throws when it is missing, and parseInt
		// throws NumberFormatException on other text.
		val categoryStr = categoryCode()!!
		val category = Integer.parseInt(categoryStr)
		val rateItems = itemsFor(category)
		// This list instance is given to the adapter, so refreshList must change it in place
		// rather than replace it.
		items = rateItems

		// Any nonzero category shows a list even when empty; only category 0 with no items gets
		// the empty view.
		if (category != 0 || items!!.size != 0) {
			listView = ListView(DensityScaler.instance.currentActivity())
			val adapter = ItemListAdapter(this, activity, items)
			this.listView!!.setAdapter(adapter)
			this.listView!!.setDividerHeight(0)
			this.listView!!.setOnItemClickListener { parent, view, position, id ->
				finishWithSelection(position)
			}
			this.container!!.addView(this.listView)
		} else {
			val emptyTv = createEmptyView()
			this.container!!.addView(emptyTv)
		}
		return RepeatingEditorLayout(activity, this.container!!, false)
	}

	override fun buildSubtitle(): String {
		val categoryStr = categoryCode()!!
		val category = Integer.parseInt(categoryStr)
		// Category n from 1 up reads table n-1, so category 3 uses getTables()[2].
		var result: String = when(category) {
			0 -> { LocaleText.instance.format2(DecimalPair2.decodeString("")) }
			else -> LocaleText.instance.format2((ConstantTable.getTables()[category - 1] as LiteralTable).getText())
		}
		return (this.activity as ConstantsActivity).title.toString() + "" + result
	}

	/**
	 * Action 0 builds a constant operator and action 1 a formatted number; both return through the
	 * intent, with a boolean extra telling whether it was action 0. Action 2 prepends the symbol
	 * and action 3 removes it from the settings' expression list.
	 */
	fun onActionSelected(action: Int, item: ConversionRate) {
		var result: GameNode? = null
		when(action) {
			0 -> {
				result = buildSelectedResult(item)
			}
			1 -> {
				result = buildResult(item)
			}
		}
		when(action) {
			0,1 -> {
				val data = Intent()
				data.putExtra(DecimalPair2.decodeString(""), result)
				data.putExtra(CellValue.decodeString(""), action == 0)
				requireActivity().setResult(Activity.RESULT_OK, data)
				requireActivity().finish()
				return
			}
			2 -> {
				AppSettings2.settings.prependExpression(item.symbol)
			}
			3 -> {
				val settings = AppSettings2.settings
				val index = settings.indexOfExpression(item.symbol)
				settings.removeExpression(index)
			}
		}
		// After action 2 the list is redrawn even if empty. After any other action that reaches
		// here, an empty category 0 switches to the empty view.
		if (action == 2) {
			refreshList(true)
		} else {
			refreshList(false)
		}
	}

	fun createEmptyView(): TextView {
		val activity: ConstantsActivity = this.activity as ConstantsActivity
		val scaler = DensityScaler.instance
		// Side padding is 10 converted by pxToDp and top padding is three times that whole number.
		val _10dp = scaler.pxToDp(10.0f).toInt()
		val _30dp = scaler.pxToDp(10.0f).toInt() * 3
		val tv = TextView(activity)
		tv.text = LocaleText.instance.format2(CellValue.decodeString(""))
		tv.setPadding(_10dp, _30dp, _10dp, 0)
		tv.setTextAppearance(activity, R.style.TextAppearance_AppCompat_Medium)
		tv.gravity = Gravity.CENTER_HORIZONTAL
		tv.layoutParams = ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
		)
		return tv
	}

	/**
	 * In a SYMBOLIC editor, an item with a code becomes a constant operator; every other case
	 * becomes a number. getMode()!! throws when no editor mode exists.
	 */
	fun finishWithSelection(index: Int) {
		val focusedCursor = BaseEditor.current.getMode()
		val item = items!![index]
		val result = if (focusedCursor!!.getFilter() == EditorMode.SYMBOLIC) {
			if (item.code != null) buildSelectedResult(item) else buildResult(item)
		} else {
			buildResult(item)
		}
		val intent = Intent()
		intent.putExtra(CellValue.decodeString(""), result)
		intent.putExtra(DecimalPair2.decodeString(""), true)
		requireActivity().setResult(Activity.RESULT_OK, intent)
		requireActivity().finish()
	}

	fun buildSelectedResult(item: ConversionRate?): GameNode {
		// Two fixed symbols map to dedicated constant operators, and any other symbol becomes a
		// NAMED_CONSTANT carrying the symbol as its name.
		return when(item!!.symbol) {
			"" -> ExpressionHelper.instance.emptyOperator(Operator.FIRST_CONSTANT)
			"" -> ExpressionHelper.instance.emptyOperator(Operator.SECOND_CONSTANT)
			else -> ExpressionHelper.instance.emptyOperator(Operator.NAMED_CONSTANT).also { it.setName(item.symbol) }
		}
	}

	/**
	 * Formats item.rate into a TextBuilder with the number format options of a menu provider built
	 * from settings, then wraps the text in an EditableNumber.
	 */
	fun buildResult(item: ConversionRate?): GameNode {
		val settings = AppSettings2.settings
		val value = item!!.rate
		val statusBar = TextBuilder()
		val root = BaseMenuProvider.create(settings.getInputMode(), settings.getIdent(), true)
		val _12n = DecimalFormatter.instance!!
		val numberFormat = NodeMode.NUMBER
		val unit = Dimension.DEFAULT
		val unset = EntryKind.DEFAULT
		val precision = Dictionary.DEFAULT
		root!!
		_12n.formatDispatch(numberFormat, value, statusBar, unit, unset, precision, root.formatOptions())
		return EditableNumber(numberFormat, statusBar)

	}

	private fun refreshList(refreshAll: Boolean) {
		val categoryStr = categoryCode()!!
		val category = Integer.parseInt(categoryStr)
		// Items of nonzero categories are not reloaded here; the adapter is only told to redraw.
		if (category != 0) {
			// Only category 0 reloads its items
			(listView!!.adapter as BaseAdapter).notifyDataSetChanged()
			return
		}
		// Cleared and refilled in place so the adapter, which holds this same list, sees the new
		// items.
		items!!.clear()
		items!!.addAll(itemsFor(category))
		if (refreshAll || items!!.size != 0) {
			(listView!!.adapter as BaseAdapter).notifyDataSetChanged()
			return
		}
		// No items left: replace the list with the empty view
		container!!.removeAllViews()
		// The list view is swapped out by clearing the container and adding the empty-text view.
		val emptyview = createEmptyView()
		container!!.addView(emptyview)
	}


	companion object {

		/**
		 * Each call builds a new mutable list; onCreateView keeps it as items, and refreshList
		 * copies it into the existing items list.
		 */
		fun itemsFor(category: Int): MutableList<ConversionRate> {
			return mutableListOf<ConversionRate>()
		}
	}
}
