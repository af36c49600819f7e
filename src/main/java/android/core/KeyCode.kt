package android.core

/** The key enum under the name the menus and key views use. */
typealias KeyCode = CellType
