package android.core

/** The editor's empty slot as Lookup names it: it is [PlaceholderNode]. */
typealias Placeholder = PlaceholderNode
