/*
 * Triple-dot button that, when pressed, builds a popup of actions for one ConversionRate and
 * passes the picked action id, together with that item, to the ItemPickerFragment callback. The
 * menu is rebuilt on every press, so its entries follow the current state.
 */
package android.core

import cz.syredex.R

class FeedbackMenu(private val callback: ItemPickerFragment, private val item: ConversionRate) :
    TripleDotView(ScreenUtils.instance.getCurrentActivity(), ColorScheme.SECONDARY) {

    override fun onPressed() {
        val context = context
        val factory = PopupMenu.factory
        val popup = factory.createMenuDialog(context!!, ColorScheme.SECONDARY, MenuStyle.DEFAULT)
        val editor = BaseEditor.companion.mode!!
        // Action id 0 is offered only in SYMBOLIC mode and only when the item has a non-null code;
        // action id 1 always appears.
        if (editor.filter == EditorMode.SYMBOLIC && item.code != null)
            popup.addItem(context, 0, R.drawable.ic_variable_copy_symbol_on_display, TextKeys.decodeXor(""), this, false)
        popup.addItem(context, 1, R.drawable.ic_variable_copy_value_on_display, PromptKeys.decodeText(""), this, false)
        popup.addSeparator(context, false)
        // Action ids 3 and 2 never appear together: id 3 appears when findIndex finds the symbol,
        // and id 2 appears when it returns -1.
        if (AppContainer.instance.findIndex(item.symbol) != -1) {
            popup.addItem(context, 3, R.drawable.ic_dislike, TextKeys.decodeXor(""), this, false)
        } else {
            popup.addItem(context, 2, R.drawable.ic_like, PromptKeys.decodeText(""), this, false)
        }
        popup.show(this, true, true)
    }

    override fun hasFill(): Boolean {
        return false
    }

    override fun accept(foregroundCommand: Int, data: Any?): Boolean {
        Logger.instance.debug("" + foregroundCommand)
        callback.onActionSelected(foregroundCommand, item)
        return true
    }

}
