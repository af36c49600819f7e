package android.core

/** Kind of a history or result entry and the form its value is written in: the same enum as [AngleMode]. */
typealias EntryKind = AngleMode
