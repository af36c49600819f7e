package android.core

/** The state of a key (normal, disabled, locked, toggled) that a palette colour is looked up for: a [ColorRole]. */
typealias CellState = ColorRole
