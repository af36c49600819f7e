package android.core

/** The kind of value an entry holds: the same enum as [Direction] (the number base and form a value is written in). */
typealias Dimension = Direction
