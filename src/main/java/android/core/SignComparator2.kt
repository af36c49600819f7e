/*
 * Turns a resolved value into a sign class: 0 for negative, 1 for zero, 2 for positive, and -1
 * when nothing resolves.
 */
package android.core

import java.math.BigDecimal

class SignComparator2(private val evaluator: ValueResolver) : Comparator2() {
    override fun evaluate(
        current: GameNode,
        context: MatchFunctionContext
    ): Int {
        val values = context.matchedValues!!
        val bigDecimal: BigDecimal =
            ValueResolver.resolve(evaluator, values, "")
                ?: return -1
        val i: Int = bigDecimal.compareTo(BigDecimal.ZERO)
        if (i < 0) return 0
        return if (i == 0) 1 else 2
    }
}
