/*
 * Rule that reads three matched nodes a, b and c and builds (BigRealMath.util.getNine() + a + c) −
 * (b + b) through the context's expression. It returns 0 only when that difference evaluates to a
 * ratio with signum 0, so 0.00 counts, and -1 when it is nonzero or cannot be evaluated.
 */
package android.core

import java.math.BigDecimal

class ZeroCheckRule : Rule() {
    override fun evaluate(node: Node, context: Context3): Int {
        val a: Node = context.matchedValues!!.lookup("")!!.value
        val b: Node = context.matchedValues.lookup("")!!.value
        val c: Node =
            context.matchedValues.lookup(Section.xorDecode(""))!!.value

        val outerExpression = context.expression
        val sumExpression = context.expression
        val innerExpression = context.expression
        val diff: Node = outerExpression.subtract(
            sumExpression.add(
                innerExpression.add(Arithmetic2.numberFromDecimal(BigRealMath.util.getNine()), a),
                c
            ), context.expression.add(b, b)
        )

        val ratio: BigDecimal? = Arithmetic2.evaluateRatio(diff)
        if (ratio != null) {
            if (ratio.signum() == 0) return 0
        }

        return -1
    }
}
