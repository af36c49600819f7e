package android.core

import java.math.BigDecimal

/**
 * Compare variable with zero for sign
 */
class SignRule(private val solver: EquationSolver) : Comparator2() {
    override fun evaluate(node: GameNode, context: Context3): Int {
        // 1 - zero or negative
        // 0 - positive
        // -1 - value could not be evaluated
        val values = context.matchedValues
        val match = values!!.lookup(ViewHelper.decodeText(""))
        val value = match!!.value
        val evaluator = solver.getContext()
        val result = evaluator.evaluate(value)

        val decimal = ExpressionHelper.instance.evaluateRatio(ExpressionHelper.firstOfList(result))
        if (decimal == null) return -1
        return if (decimal <= BigDecimal.ZERO) {
            1
        } else {
            0
        }
    }
}
