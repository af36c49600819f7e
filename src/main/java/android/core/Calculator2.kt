package android.core

/**
 * The evaluation request a result page holds (Formula.getRequest): the same engine object that
 * ExpressionSimplifier and ExpressionDifferentiator take as Evaluator.
 */
typealias Calculator2 = Evaluator
