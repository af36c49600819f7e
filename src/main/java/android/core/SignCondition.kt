package android.core

import java.math.BigDecimal

class SignCondition(val expression: Expression) : Comparator2() {
    override fun evaluate(node: GameNode, checker: MatchFunctionContext): Int {
        // Resolve the expression to a decimal value, bail out if there is none
        val value =
            expression.numericBinding(checker.matchedValues!!, "") ?: return -1


        // Compare the result with one
        val result = value.compareTo(BigDecimal.ONE)

        return if (result < 0) {
            0
        } else if (result == 0) {
            1
        } else {
            2
        }
    }
}
