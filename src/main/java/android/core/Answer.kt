package android.core

/** A place in the expression tree: a node and a position in it. */
typealias Answer = CursorPointer
