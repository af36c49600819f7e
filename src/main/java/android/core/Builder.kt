package android.core

/** An evaluation of an expression and its check points, as part of the callers name it: History. */
typealias Builder = History
