package android.core

/** The value-list page [NodeViewFactory.buildMultiChoiceView] shows (its values, scope and placeholder): [FormulaNode]. */
typealias ListNode = FormulaNode
