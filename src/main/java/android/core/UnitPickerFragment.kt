/*
 * Shows the list of target units for a conversion and performs the conversion when one is tapped.
 * onCreate picks the source unit from the arguments. onCreateView builds the screen, and
 * buildUnitList fills the shared units list. Changes to the recent-unit history go through
 * storeCustomUnit, which calls updateSelection; that method re-resolves the source unit, refills
 * the same units list in place and notifies the adapter and the sibling fragments. groupSize
 * records how many leading entries come from history.
 */
package android.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import cz.syredex.view.conversions.ConversionsActivity
import cz.syredex.R

open class UnitPickerFragment : ConversionFragment() {
    private var selectedUnit: NamedValue? = null
    private var selectedIndex = 0
    /**
     * The adapter is given this exact list instance, so later refills use clear and addAll rather
     * than replacing it.
     */
    private var units: MutableList<NamedValue?>? = null
    /**
     * Count of leading history entries in units. It is 0 on every page other than 0.
     */
    private var groupSize = 0
    private var listView: ListView? = null

    /**
     * The base view is created before the layout is built. The hint caption row exists only in
     * pane mode 1; otherwise callback is not set here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val activity = getActivity() as ConversionsActivity
        val eb = BaseEditor.current.getInstance()
        val mode: Int = activity.paneMode
        val pageIndex: Int = pageIndex
        super.onCreateView(inflater, container, savedInstanceState)
        val scaler: DensityScaler = DensityScaler

        val horizontalPadding = scaler.dpToPx(10f).toInt()
        val bottomMargin = scaler.dpToPx(10f).toInt()
        val entryKind: EntryKind = eb!!.computeMode()!!

        val wrapper = LinearLayout(activity)
        wrapper.configureView(true)
        wrapper.orientation = LinearLayout.VERTICAL
        wrapper.setPadding(0, bottomMargin, 0, bottomMargin)
        val styler: ViewStyler = ViewStyler
        styler.setViewBackground(wrapper)

        val content = LinearLayout(activity)
        content.configureView(true)
        content.orientation = LinearLayout.VERTICAL
        content.setPadding(horizontalPadding, 0, horizontalPadding, 0)

        if (mode == 1) {
            val title = styler.createLabel(content, StringCipher.decode(""), false, false)!!
            title.setOnTouchListener(TouchListener2(this))
            val layout3 = HintView(activity, ColorScheme.DEFAULT)
            callback = layout3
            layout3.performHaptic(false)
            callback!!.setLayoutStyle(NumberNotation.CENTER)
            callback!!.setEventListener(TouchListener3(this))
            this.refreshResult()
            // The caption shows the source unit's label unless the editor's entry kind is NONE, in
            // which case it is cleared.
            callback!!.setCaption(
                if (entryKind != EntryKind.NONE) selectedUnit!!.label else null,
                false
            )
            content.addView(callback)
        }

        styler.createLabel(content, TextCipher.decode(""), true, false)
        wrapper.addView(content)

        listView = ListView(activity)
        listView!!.configureView(true)
        units = buildUnitList(pageIndex)
        val adapter = ConversionsAdapter(this, activity, units!!)
        listView!!.adapter = adapter
        listView!!.dividerHeight = 0
        // A tap converts the current value into the unit at that position and closes the activity.
        listView!!.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            convertAndFinish(position)
        }
        wrapper.addView(listView)

        return MasterDetailLayout(activity, wrapper, false)
    }

    /**
     * The source unit resolves to null when the stored index lies beyond the category list of this
     * page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            selectedIndex = requireArguments().getInt("")
            val categories = ConversionListFragment.itemsFor(pageIndex)
            selectedUnit = if (selectedIndex < categories.size) categories[selectedIndex] else null
        }
    }

    // On page 0 the recently used units of the selected category come first, then the rest of its units.
    private fun buildUnitList(pageIndex: Int): MutableList<NamedValue?> {
        val result: MutableList<NamedValue?> = ArrayList()
        // The history scan keeps the history's order and does not drop repeated entries, so the
        // same unit can appear more than once at the top.
        if (pageIndex == 0) {
            val settings = AppSettings2.settings
            val i = selectedIndex
            val categories = ConversionListFragment.itemsFor(0)
            val sz = categories.size
            if (i < sz) {
                val entry = categories[selectedIndex]!!
                val category = entry.name
                run {
                    val iterator: Iterator<*> = settings.history!!.iterator()
                    while (iterator.hasNext()) {
                        val p = iterator.next() as UnitHistoryEntry
                        if (p.category == category) {
                            result.add(UnitTable.findUnit(p.unitName!!))
                        }
                    }
                }
                // This must be recorded before the rest of the category is appended, because
                // containsUnit uses it to limit its duplicate check to the history block.
                groupSize = result.size
                // The unit system is looked up by the selected entry's name, which is then used as
                // an index into unitSystems.
                val index = UnitTable.indexOfUnit(category)
                val section = UnitTable.unitSystems[index]
                val iterator2: Iterator<*> = section.entries.iterator()
                while (iterator2.hasNext()) {
                    val unit = iterator2.next() as NamedValue
                    if (!containsUnit(unit, result, groupSize)) {
                        result.add(unit)
                    }
                }
                return result
            }
            return result
        }
        // Pages above 0 map page n to unit system n-1 and list its units without history.
        val items = UnitTable.unitSystems[pageIndex - 1].entries
        val iterator3: Iterator<*> = items.iterator()
        while (iterator3.hasNext()) {
            val unit2 = iterator3.next() as NamedValue
            result.add(unit2)
        }
        groupSize = 0
        return result
    }

    /**
     * Mode 0 puts the entry at the front of the history and mode 1 removes its first match. Any
     * other mode leaves the history alone but still refreshes the selection.
     */
    fun storeCustomUnit(mode: Int, category: String?, unitName: String?) {
        val settings = AppSettings2.settings
        if (mode != 0) {
            if (mode == 1) {
                settings.removeHistoryAt(settings.indexOfEntry(category!!, unitName!!))
            }
        } else {
            settings.prependEntry(category, unitName)
        }
        this.updateSelection(mode == 0)
    }

    /**
     * Converts from the selected source unit into the tapped unit. The converted number is
     * simplified under the target's entry mode and then submitted to the editor.
     */
    fun convertAndFinish(position: Int) {
        val activity = getActivity() as ConversionsActivity?
        val eb = BaseEditor.current.getInstance()
        val target = units!![position]
        try {
            val value = activity!!.getValue()
            val math = BigRealMath.util.math
            // The raw value is clamped before conversion. A CalcException anywhere in the chain
            // skips submission, but the activity still finishes.
            val validated = math.clampValue(value!!)
            val math2 = BigRealMath.util.math
            val converted = math2.convertFrame(validated, selectedUnit!!, target!!)
            val asNode = ExpressionHelper.numberFromDecimal(converted)
            val simplifier = ExpressionSimplifier(eb!!)
            simplifier.policy = target.mode
            eb.submitExpression(simplifier.simplifyExpression(asNode), null, target.mode, Ordering.DEFAULT, true, false)
            // Targets whose mode is NONE also restart the editor after submission.
            if (target.mode == EntryKind.NONE) {
                eb.onStart()
            }
        } catch (ignored: CalcException) {
        }
        activity!!.finish()
    }

    override fun refreshResult() {
        super.refreshResult()
        if (listView != null) {
            (listView!!.adapter as BaseAdapter).notifyDataSetChanged()
        }
    }

    /**
     * Has an effect only on page 0; other pages return without changes.
     */
    private fun updateSelection(userInitiated: Boolean) {
        val pageIndex: Int = this.pageIndex
        if (pageIndex == 0) {
            val categories = ConversionListFragment.itemsFor(this.pageIndex)
            val name = selectedUnit!!.name
            var found = false
            val iterator: Iterator<*> = categories.iterator()
            while (true) {
                if (!iterator.hasNext()) {
                    break
                }
                if ((iterator.next() as NamedValue).name == name) {
                    found = true
                    break
                }
            }
            // A user-initiated change, or a source unit that is no longer listed, resets the
            // selection to the first entry.
            if (userInitiated || !found) {
                selectedIndex = 0
            }
            val activity = getActivity() as ConversionsActivity
            val listFragment = activity.supportFragmentManager.findFragmentById(R.id.unit_from_fragment) as ConversionListFragment?
            listFragment?.startValueEdit()
            // In pane mode 1 a vanished source unit pops this fragment off the back stack. No list
            // refresh happens in that case.
            if (activity.paneMode == 1 && !found) {
                requireFragmentManager().popBackStack()
                return
            }
            selectedUnit = if (selectedIndex < categories.size) categories[selectedIndex] else null
            if (units != null) {
                // The list is refilled in place so the adapter keeps the same reference.
                units!!.clear()
                units!!.addAll(buildUnitList(this.pageIndex))
            }
            if (listView != null) {
                (listView!!.adapter as BaseAdapter).notifyDataSetChanged()
            }
            val valueFragment = activity.supportFragmentManager.findFragmentById(R.id.value_fragment) as ConversionsFragment?
            if (valueFragment != null) {
                // The value fragment is told whether the change was user-initiated and whether the
                // old unit was still present.
                valueFragment.updatePosition(userInitiated, found)
            }
            if (callback != null) {
                val eb = BaseEditor.current.getInstance()
                val mode = eb!!.computeMode()
                var lbl: String? = null
                if (mode != EntryKind.NONE) {
                    lbl = selectedUnit!!.label
                }
                callback!!.setCaption(lbl, false)
            }
            return
        }
    }

    /**
     * Meant for pages above 0, where page n maps to unit system n-1.
     */
    fun currentItem(): Section {
        return UnitTable.unitSystems[pageIndex - 1]
    }

    // Only the leading recently used entries are compared.
    fun containsUnit(unit: NamedValue, source: List<NamedValue?>, count: Int): Boolean {
        var i = 0
        val iterator: Iterator<*> = source.iterator()
        while (iterator.hasNext()) {
            if ((iterator.next() as NamedValue).name == unit.name) {
                return true
            }
            // The limit is checked after each comparison. With count 2 and the list [A, B, C],
            // only A and B are compared and C is never reached.
            i++
            if (i == count) {
                return false
            }
        }
        return false
    }

    /**
     * Static accessors that expose the private groupSize and selectedUnit of a given fragment.
     */
    companion object {

        fun getGroupSize(fragment: UnitPickerFragment): Int {
            return fragment.groupSize
        }


        fun getSelectedUnit(fragment: UnitPickerFragment): NamedValue? {
            return fragment.selectedUnit
        }
    }
}
