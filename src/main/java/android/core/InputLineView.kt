package android.core

/** The expression input line (editor, result list, value edit) under the name its callers use. */
typealias InputLineView = ExprView
