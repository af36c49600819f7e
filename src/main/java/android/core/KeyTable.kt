package android.core

/** The key tables of the help are the binding groups of [KeyMapRegistry]. */
typealias KeyTable = KeySource
