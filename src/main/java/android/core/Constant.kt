package android.core

/** A number node of an expression under the name the editors and formatters use. */
typealias Constant = EditableNumber
