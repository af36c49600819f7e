package android.core

/** The expression editor's session (the expression store and its results) under the name the editor uses. */
typealias StackState = Calculator
