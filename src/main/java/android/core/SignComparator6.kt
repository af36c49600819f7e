/*
 * Match rule that grades three matched nodes by the sign of lo and of 4·coeff·lo + conf². It
 * returns 0 when lo is positive or can't be evaluated, and 1 when lo is zero. For a negative lo,
 * it returns 2 when that sum is negative and 3 otherwise; a sum that can't be evaluated counts as
 * positive.
 */
package android.core

import java.math.BigDecimal

class SignComparator6 : Rule() {
    override fun evaluate(pf: Node, context: MatchFunctionContext): Int {
        val decNode: ScopeCell = context.matchedValues!![""]!!
        val coeff: Node = decNode.getValue()
        val confNode: ScopeCell = context.matchedValues!![""]!!
        val conf: Node = confNode.getValue()
        val loNode: ScopeCell = context.matchedValues!![Scope.decodeXor("")]!!
        val lo: Node = loNode.getValue()
        val coeffValue: BigDecimal? = Arithmetic2.evaluateRatio(lo)
        val coeffSign: Int = coeffValue?.signum() ?: 1
        if (coeffSign == 1) {
            return 0
        }
        if (coeffSign == 0) {
            return 1
        }
        val expr: Calculator2 = context.expression!!
        val four: Node = Arithmetic2.numberFromDecimal(Arithmetic.util.four())
        val product1: Node = expr.product(four, coeff)
        val product2: Node = expr.product(product1, lo)
        val product3: Node = expr.product(conf, conf)
        val discriminantNode: Node = expr.sum(product2, product3)
        val discriminantValue: BigDecimal? = Arithmetic2.evaluateRatio(discriminantNode)
        val discriminantSign: Int = discriminantValue?.signum() ?: 1
        if (coeffSign == -1 && discriminantSign == -1) {
            return 2
        }
        return 3
    }
}
