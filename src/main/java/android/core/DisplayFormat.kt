package android.core

/** How a value (an angle, a time) is shown: the same enum as [EntryKind]. */
typealias DisplayFormat = EntryKind
