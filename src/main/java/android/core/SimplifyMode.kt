package android.core

/** The simplifier's scope (Dictionary) under the name FormulaNode uses. */
typealias SimplifyMode = Dictionary
