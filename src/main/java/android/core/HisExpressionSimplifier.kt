package android.core

/** ExpressionSimplifier under the name FormulaNode uses. */
typealias HisExpressionSimplifier = ExpressionSimplifier
