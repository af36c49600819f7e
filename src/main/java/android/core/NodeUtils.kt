package android.core

/** The expression-tree helpers (node kinds, operands, values): ExpressionHelper. */
typealias NodeUtils = ExpressionHelper
