package android.core

/** The simplifier's limit (DefaultFlags) under the name FormulaNode uses. */
typealias SimplifyOption = DefaultFlags
