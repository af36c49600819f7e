package android.core

/** What the calculator screen's expression line shows: the expression and its caret ([ExprHolder]). */
typealias DisplayContent = ExprHolder
