package cz.syredex.math;

/**
 * What an evaluator made by the expression engine (android.core.Evaluator.createEvaluator) may give back:
 * NUMBER, a plain number. ConversionsActivity asks for it.
 */
public enum ExpressionEngine$ResultComplexity {
  NUMBER
}
