package android.core

/** The empty slot of an expression under the name the editors use. */
typealias Placeholder2 = PlaceholderNode
