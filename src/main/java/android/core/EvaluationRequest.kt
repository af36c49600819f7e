package android.core

/** An expression handed to [Evaluator] for its value as a fraction (ExpressionUtils sorts solutions by it), with its request flags. */
class EvaluationRequest(val node: GameNode, val flags: Int)

/** The value of the request's expression, evaluated numerically and split into numerator and denominator. */
fun Evaluator.evaluate(request: EvaluationRequest): Fraction2 =
    arithmetic().splitScaled(ExpressionHelper.numericValue(evaluate(request.node, true)), false)
