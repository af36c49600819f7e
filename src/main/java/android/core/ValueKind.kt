package android.core

/** The kind of a solution on a [SolverResultView] page, as [NodeViewFactory] names it: [Classification]. */
typealias ValueKind = Classification
