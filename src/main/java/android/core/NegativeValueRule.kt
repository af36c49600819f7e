/*
 * Rule that returns 0 only when the looked-up value's ratio is negative and -1 otherwise; a
 * missing lookup or ratio throws at the !! calls.
 */
package android.core

class NegativeValueRule : Rule() {
    override fun evaluate(
        context: Node,
        matches: Context3,
    ): Int {
        val values = matches.matchedValues!!
        val lookup = values.lookup("")!!
        val value = lookup.getValue()
        val ratio = Arithmetic2.instance().evaluateRatio(value)!!

        if (ratio.signum() == -1) {
            return 0
        }
        return -1
    }
}
