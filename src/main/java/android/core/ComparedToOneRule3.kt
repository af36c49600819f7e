/*
 * Rule that reads a decimal binding from the expression, returns -1 when it is missing, and
 * otherwise stores a node in the matched values before classifying the decimal against one: 0
 * below, 1 equal, 2 above.
 */
package android.core

import java.math.BigDecimal

class ComparedToOneRule3(val expression: Expression) : Rule() {
    override fun evaluate(node: Node, k: Context3): Int {
        val owner = expression
        val values = k.matchedValues!!
        val b: BigDecimal? =
            owner.numericBinding(values, "")
        if (b == null) return -1

        val gamma: Node = Arithmetic2.numberFromDecimal(BigRealMath.util.getDotBound())
        k.matchedValues.put(Teleporter.decodeText(""), gamma)

        val t: Int = b.compareTo(BigDecimal.ONE)
        if (t < 0) return 0
        else if (t == 0) return 1
        return 2
    }
}
