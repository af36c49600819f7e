/*
 * Rule that returns 0 when the context reports a valid natural range for the matched values.
 * Otherwise it returns 1 if x is negative or e is positive, and -1 if either value is missing or
 * neither holds.
 */
package android.core

class SignRule2(private val context: Expression?) : Rule() {
    override fun evaluate(target: Node, ctx: Context3): Int {
        if (context!!.isValidNaturalRange(ctx.matchedValues!!, false)) {
            return 0
        }

        val x: Value? = ctx.matchedValues.get("")
        if (x == null) {
            return -1
        }

        val e: Value? = ctx.matchedValues.get("")
        if (e == null) {
            return -1
        }
        // Example: x = -1 passes whatever e is; x = 2 passes only when e is positive.
        if (!(ExpressionHelper.isNegativeValued(x.value)
                || ExpressionHelper.isPositiveValue(e.value))
        ) {
            return -1
        }

        return 1
    }
}
