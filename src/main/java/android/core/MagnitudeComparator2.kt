/*
 * A rule that reads two matched values, gets a decimal from the evaluator's numeric binding and
 * ranks its absolute value against one. Each failed lookup, rejected operand check or missing
 * decimal returns -1.
 */
package android.core

import java.math.BigDecimal

class MagnitudeComparator2(
    private val evaluator: Expression
) : Rule() {

    override fun evaluate(node: Node, kn1: MatchFunctionContext): Int {
        val matches = kn1.matchedValues!!
        val first = matches.lookup("") ?: return -1
        val second = kn1.matchedValues.lookup("") ?: return -1
        val arithmetic = Arithmetic2
        if (!arithmetic.isNumber(first.getValue()) && !arithmetic.isNumeric(second.getValue())) {
            return -1
        }

        val decimal = evaluator.numericBinding(kn1.matchedValues, LabelDecoder.decode("")) ?: return -1

        // 0 below one, 1 at exactly one, 2 above one (by absolute value)
        return when (decimal.abs().compareTo(BigDecimal.ONE)) {
            -1 -> 0
            // compareTo ignores scale, so a value such as 1.00 also counts as exactly one.
            0 -> 1
            else -> 2
        }
    }
}
