package android.core

/** The expression-tree helpers for numeric nodes: ExpressionHelper. */
typealias NumericNodes = ExpressionHelper
