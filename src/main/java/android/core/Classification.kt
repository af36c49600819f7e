package android.core

/**
 * How a solver result point is classed (SolverResultView, ValueHolder): a root, a point classed by the
 * sign of the derivative there (GREATER when it is negative, LESS when positive; at zero by the
 * neighbouring values), EQUAL when the neighbours do not decide, or UNKNOWN.
 */
enum class Classification {
    UNKNOWN, ROOT, GREATER, LESS, EQUAL,

    /** An expression that is a polynomial in the variable (ExpressionSolver2.classify, PairCheckCondition). */
    MATCH
}
