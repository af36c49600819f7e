package cz.syredex.math;

/**
 * How far the expression engine reduces a value when an evaluator is made for it
 * (android.core.Evaluator.createEvaluator): NUMERIC reduces it to an approximate number. ConversionsActivity asks for it.
 */
public enum ExpressionEngine$ReduceMode {
  NUMERIC
}
