package android.core

/** The numeric value of a node as a double under a request (the rule checks, e.g. DecayThreshold, compare it). */
class NumericEvaluator {
    /** The double value [node] evaluates to under [request]; null where it gives no number. */
    fun toDouble(request: Evaluator, node: Node): Double? {
        val result = request.evaluate(node, true)
        return if (ExpressionHelper.isNumberNode(result)) ExpressionHelper.numericValue(result).toDouble() else null
    }

    companion object {
        val instance = NumericEvaluator()
    }
}
