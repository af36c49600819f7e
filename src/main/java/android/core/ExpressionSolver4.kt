package android.core

/** The inequality solver (ExpressionSolver's callers: ExpressionSolver4(engine).solveRange(...)) is ConstraintFactory. */
typealias ExpressionSolver4 = ConstraintFactory
