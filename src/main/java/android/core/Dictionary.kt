package android.core

/** Number notation used to write a result and its detail levels: the same enum as [Ordering]. */
typealias Dictionary = Ordering
