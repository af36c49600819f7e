/*
 * Rule that splits the matched operand into two bound nodes. A number yields the numerator and
 * denominator of the fraction from the evaluator's toDegree, unless BigRealMath.util.power accepts
 * it, which returns 0; a binary numeric node yields its left and right operands. A split returns
 * 1, any other node 0.
 */
package android.core

import java.math.BigDecimal

class NumericOperandRule : Rule() {
    override fun evaluate(node: Node, context: Context3): Int {
        val operand: Node = context.matchedValues!!.lookup("")!!.value
        if (Arithmetic2.isNumberNode(operand)) {
            val decimal: BigDecimal = Arithmetic2.numericValue(operand)
            if (BigRealMath.util.power(decimal)) return 0

            val fraction = context.expression.evaluator.toDegree(decimal, false)

            context.matchedValues.put(
                "",
                Arithmetic2.numberFromDecimal(fraction.getNumerator())
            )
            context.matchedValues.put(
                Token.decodeText(""),
                Arithmetic2.numberFromDecimal(fraction.getDenominator())
            )

            return 1
        } else if (Arithmetic2.isBinaryNumericNode(operand)) {
            context.matchedValues.put(
                "",
                Arithmetic2.getLeftOperand(operand)
            )
            context.matchedValues.put(
                ViewHelper.decodeText(""),
                Arithmetic2.getRightOperand(operand)
            )
            return 1
        }

        return 0
    }
}
