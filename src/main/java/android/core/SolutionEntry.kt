package android.core

/** A solution on a [SolverResultView] page, as [NodeViewFactory] names it: [ValueHolder]. */
typealias SolutionEntry = ValueHolder
