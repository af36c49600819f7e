package android.core

/** A value a rule pattern bound: its name and node (see KeyLookup). */
typealias Value = KeyLookup
