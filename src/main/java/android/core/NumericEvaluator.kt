package android.core

/**
 * A result page over [FormulaNode] under the name CheckedNode's version gives it (its scope there is angleMode);
 * its companion gives the numeric value of a node as a double under a request (the rule checks, e.g.
 * DecayThreshold, compare it).
 */
open class NumericEvaluator(node: Node, base: Direction) : FormulaNode(node, base) {

    /** The scope the page simplifies in (FormulaNode.scope under the name CheckedNode sets). */
    var angleMode: AngleMode
        get() = scope
        set(value) {
            scope = value
        }

    /** The source expression the page was made for (baseNode). */
    val node: Node
        get() = baseNode

    /** The node as a number: its value under the default number mode (resolvePage). */
    fun numberTextOf(node: Node?): Node? = resolvePage(node)

    companion object {
        /** The double value helper (the companion itself). */
        val instance: Companion
            get() = this

        /** The double value [node] evaluates to under [request]; null where it gives no number. */
        fun toDouble(request: Evaluator, node: Node): Double? {
            val result = request.evaluate(node, true)
            return if (ExpressionHelper.isNumberNode(result)) ExpressionHelper.numericValue(result).toDouble() else null
        }
    }
}
