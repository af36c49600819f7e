package android.core

import cz.syredex.R

/**
 * The menu button of a unit's row on the conversions screen: puts the conversion (from the selected unit to
 * the row's unit) among the recent ones or takes it out. [ConversionsAdapter] makes one per row.
 */
class FeedbackMenuItem(private val owner: UnitPickerFragment, private val category: String, private val unitName: String) :
    TripleDotView(owner.activity, ColorScheme.LIST) {

    override fun onPressed() {
        val context = context
        val popup = PopupMenu.createMenuDialog(context!!, ColorScheme.SECONDARY, MenuStyle.DEFAULT)
        if (AppSettings2.settings.indexOfEntry(category, unitName) != -1) {
            popup.addItem(context, 1, R.drawable.ic_dislike, TextKeys.decodeXor(""), this, false)
        } else {
            popup.addItem(context, 0, R.drawable.ic_like, PromptKeys.decodeText(""), this, false)
        }
        popup.show(this, true, true)
    }

    override fun hasFill(): Boolean = false

    override fun accept(command: Int, data: Any?): Boolean {
        Logger.instance.debug("" + command)
        owner.storeCustomUnit(command, category, unitName)
        return true
    }
}
