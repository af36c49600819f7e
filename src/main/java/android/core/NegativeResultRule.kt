/*
 * Rule that returns -1 when the expression yields no numeric binding, 0 when the value is
 * negative, and 1 when it is zero or positive.
 */
package android.core

class NegativeResultRule(
    val expression: Expression
) : Rule() {
    override fun evaluate(
        context: Node,
        matches: Context3,
    ): Int {
        val values = matches.matchedValues!!
        val result = expression.numericBinding(values, "")

        if (result == null) {
            return -1
        }

        return if (result.signum() < 0) 0 else 1
    }
}
