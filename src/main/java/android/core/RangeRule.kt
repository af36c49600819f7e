/*
 * Accepts a matched number only when it is above one and at most EquationSolver.defaultPrecision.
 * For example, exactly 1 is rejected.
 */
package android.core

import java.math.BigDecimal

class RangeRule : Comparator2() {
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val numNode = context.matchedValues!!.get("")!!.value
        val reference = ExpressionHelper.numericValue(numNode)
        if (reference > BigDecimal.ONE && reference <= EquationSolver.defaultPrecision)
            return 0
        return -1
    }
}
