package android.core

/** The selection's action menu, whose companion keeps the menu last shown (lastPopup), as SessionHolder2 names it: SelectionMenu. */
typealias ActionPopup = SelectionMenu
