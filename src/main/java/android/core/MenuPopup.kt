package android.core

/** A popup menu dialog, as SessionHolder2 names it: PopupMenu. */
typealias MenuPopup = PopupMenu
