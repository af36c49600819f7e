package android.core

/** The expression editor's session under the name the editor's cursor code uses. */
typealias CalcCursor = Calculator
