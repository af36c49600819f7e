package android.core

/** The inequality solver's expression tools (solveExpression, the period helpers) are ExpressionSolver. */
typealias ExprTools = ExpressionSolver
