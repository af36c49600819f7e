/*
 * Row widget whose press opens a popup menu of commands for its row index; any chosen command is
 * handed back to the owning RowModel.
 */
package android.core

import cz.syredex.R

class ValueView (private val owner: RowModel, private val index: Int)
    : TripleDotView(owner.getContext(), ColorScheme.DEFAULT), ValueAcceptor {

    private var readOnly = false
    private var mode: ViewMode? = null


    /**
     * Every item goes through addMenuItem, so commands the owner disables for this index are left
     * out. The copy-value item is also left out when read-only, and the delete divider appears
     * only if delete is enabled. The copy labels depend on whether mode is STANDARD.
     */
    override fun onPressed() {
        val menu = PopupMenu.builder.createMenuDialog(getContext(), ColorScheme.DEFAULT, MenuStyle.DEFAULT)

        addMenuItem(menu, RowModel.copySymbolCommand, R.drawable.ic_variable_copy_symbol_on_display,
            if (mode == ViewMode.STANDARD) Section.xorDecode("") else LayoutBounds.xorDecode(""))
        if (!readOnly) {
            addMenuItem(menu, RowModel.copyValueCommand, R.drawable.ic_variable_copy_value_on_display,
                if (mode == ViewMode.STANDARD) Section.xorDecode("") else LayoutBounds.xorDecode(""))
        }
        menu.addDivider(getContext(), false)

        addMenuItem(menu, RowModel.editCommand, R.drawable.ic_variable_edit, Section.xorDecode(""))
        addMenuItem(menu, RowModel.plainCommand, R.drawable.ic_empty, LayoutBounds.xorDecode(""))
        addMenuItem(menu, RowModel.secondPlainCommand, R.drawable.ic_empty, Section.xorDecode(""))
        addMenuItem(menu, RowModel.clearValueCommand, R.drawable.ic_variable_clear_value, LayoutBounds.xorDecode(""))

        if (owner.isActionEnabled(RowModel.deleteCommand, index)) {
            menu.addDivider(getContext(), false)
            addMenuItem(menu, RowModel.deleteCommand, R.drawable.ic_variable_delete, Section.xorDecode(""))
        }

        menu.attach(this, true, true)
    }


    private fun addMenuItem(menu: PopupMenu, command: Int, iconResId: Int, text: String) {
        if (!owner.isActionEnabled(command, index)) {
            return
        }
        menu.addItem(getContext(), command, iconResId, text, this, false)
    }


    /**
     * Shares the readOnly field with isCopyOnly; while true, onPressed omits the copy-value item.
     */
    fun setCopyOnly(copyOnly: Boolean) {
        readOnly = copyOnly
    }

    fun setMode(mode: ViewMode?) {
        this.mode = mode
    }

    fun getMode(): ViewMode? = mode

    fun isCopyOnly(): Boolean = readOnly


    /**
     * data is ignored: the command always goes to owner.performAction with this row's index and is
     * reported as handled.
     */
    override fun accept(command: Int, data: Any?): Boolean {
        Logger.instance.log("" + command)
        owner.performAction(command, index)
        return true
    }

    override fun hasFill(): Boolean = false
}
