/*
 * Rule that returns -1 when the value is not a natural number by isNaturalNumber(value, true) or
 * has no ratio, 0 when the ratio is zero, and 1 otherwise.
 */
package android.core

class ZeroValueRule(
    val expression: Expression
) : Rule() {
    override fun evaluate(
        context: Node,
        matches: Context3,
    ): Int {
        val values = matches.matchedValues!!
        val lookup = values.lookup("")!!
        val value = lookup.getValue()

        val matchResult = expression.isNaturalNumber(value, true)

        if (!matchResult) {
            return -1
        }

        val evalRatio = Arithmetic2.instance().evaluateRatio(value)

        if (evalRatio == null) {
            return -1
        }

        return if (evalRatio.signum() == 0) {
            0
        } else {
            1
        }
    }
}
