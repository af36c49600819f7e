package android.core

/** The numeric evaluator of an expression page (angle unit, variables, double values): ComplexEvaluator. */
typealias Precision = ComplexEvaluator
