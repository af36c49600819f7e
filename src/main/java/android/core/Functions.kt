package android.core

/** The session's function store under the name MultiSolutionSearch uses: it is [BuiltinFunctions]. */
typealias Functions = BuiltinFunctions
