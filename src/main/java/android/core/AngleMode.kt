package android.core

/** The angle and expansion mode of the editor state: the same enum as [EntryKind]. */
typealias AngleMode = EntryKind
