package android.core

/** Where an operator stands in an expression (ExpressionHelper.operatorOccurrence, for EquationSolver's rational limits). */
enum class Occurrence {
    NONE, TOP_LEVEL, MISPLACED
}
