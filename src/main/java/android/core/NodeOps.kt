package android.core

/** The expression-tree helpers (operands and operators of chains and relations): ExpressionHelper. */
typealias NodeOps = ExpressionHelper
