/*
 * Adds a triple-dot button to one entry of a ListEditorView. Pressing it builds a popup of
 * actions, and the chosen item is forwarded together with this entry's index to
 * owner.handleAction.
 */
package android.core

import cz.syredex.R

class ItemActionMenu(
    val owner: ListEditorView,
    val index : Int,
    val count: Int
): TripleDotView( owner.context, Theme.MENU), ValueAcceptor {

    /**
     * Slot 1 appears only when an entry exists before this one, and slot 2 only when one follows
     * it. The second divider appears if either is shown. So a one-entry list (count 1, index 0)
     * offers slots 0 and 3 with a single divider between them.
     */
    override fun onPressed() {
        val menu = PopupMenu.createMenuDialog(context, Theme.MENU, MenuStyle.DEFAULT)

        // Add copy to clipboard option
        addMenuItem(
            menu = menu, slotIndex = 0, iconResource = R.drawable.ic_detail_copy_to_clipboard, 
            title = PointD.xorDecode("")
        )

        menu.addDivider( context, false )
        
        // Not offered for the first item
        if ( index > 0 ) {
            addMenuItem( menu = menu, slotIndex = 1, iconResource = R.drawable.ic_empty, title = StringTable.decode("") )
        }
        
        // Not offered for the last item
        if ( index < count - 1 ) {
            addMenuItem( menu = menu, slotIndex = 2, iconResource = R.drawable.ic_empty, title = PointD.xorDecode(""))
        }

        if ( index > 0 || index < count - 1 ) {
            menu.addDivider( context, false )
        }
        
        addMenuItem( menu = menu, slotIndex = 3, iconResource = R.drawable.ic_variable_delete, title = StringTable.decode(""))

        menu.show(this, true, true)
    }

    fun addMenuItem(menu: PopupMenu, slotIndex: Int, iconResource: Int, title: String) {
        menu.addItem(context, slotIndex, iconResource, title, this, false)
    }

    /**
     * Logs the item it receives, passes it with this entry's index to the owner, and always
     * returns true.
     */
    override fun accept(item: Int, value: Any?): Boolean {
        Logger.instance.log("$item")
        owner.handleAction(item, index)
        return true
    }

    override fun hasFill(): Boolean = false
}
