/*
 * Returns 0 when the matched operand's ratio is positive or cannot be evaluated (null counts as
 * positive), and 1 for zero or negative.
 */
package android.core

import java.math.BigDecimal

class PositiveCheckRule : Rule() {
    override fun evaluate(node: Node, context: Context3): Int {
        val operand: Node =
            context.matchedValues!!.lookup("")!!.value

        val ratio: BigDecimal? = Arithmetic2.evaluateRatio(operand)

        if ((ratio?.signum() ?: 1) == 1) {
            return 0
        }

        return 1
    }
}
