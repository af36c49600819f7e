/*
 * Rule that classifies the matched operand by the signs of two other matched nodes, a and b; it
 * returns -1 for an operand that is neither a number nor a binary numeric node, for any value that
 * cannot be evaluated, and when neither sign test holds.
 */
package android.core

import java.math.BigDecimal

class SignComparisonRule : Rule() {
    override fun evaluate(node: Node, context: Context3): Int {
        val operand: Node =
            context.matchedValues!!.lookup(StringDecoder.decode(""))!!.value

        if (!Arithmetic2.isNumberNode(operand) && !Arithmetic2.isBinaryNumericNode(operand))
            return -1

        val a: Node =
            context.matchedValues.lookup("")!!.value
        val b: Node =
            context.matchedValues.lookup("")!!.value

        // Both signs hold: 0 only for a negative operand, otherwise -1.
        if (Arithmetic2.isNegativeSign(a) && Arithmetic2.isPositiveSign(b)) {
            val value: BigDecimal? = Arithmetic2.evaluateRatio(operand)
            if (value == null) return -1

            if (value.compareTo(BigDecimal.ZERO) < 0) {
                return 0
            }

            return -1
        } else if (Arithmetic2.isNegativeSign(a)) {
            val value: BigDecimal? = Arithmetic2.evaluateRatio(operand)
            if (value == null) return -1

            if (value.compareTo(BigDecimal.ZERO) > 0) {
                return 5
            }

            val bValue: BigDecimal? = Arithmetic2.evaluateRatio(b)
            if (bValue == null) return -1

            if (bValue.compareTo(BigDecimal.ZERO) < 0) {
                return 1
            }

            return 2
        } else if (Arithmetic2.isPositiveSign(b)) {
            val value: BigDecimal? = Arithmetic2.evaluateRatio(operand)
            if (value == null) return -1

            if (value.compareTo(BigDecimal.ZERO) > 0) {
                return 5
            }

            val aValue: BigDecimal? = Arithmetic2.evaluateRatio(a)
            if (aValue == null) return -1

            if (aValue.compareTo(BigDecimal.ZERO) < 0) {
                return 3
            }

            return 4
        }

        return -1
    }
}
