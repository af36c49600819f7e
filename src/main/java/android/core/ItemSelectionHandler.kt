package android.core

/** What a choice menu (ChoiceMenuView) asks of its owner: whether a choice may be offered in a mode, and which was picked. */
interface ItemSelectionHandler {
    fun isAllowed(id: Int, mode: Int): Boolean

    fun selectItem(id: Int)
}
