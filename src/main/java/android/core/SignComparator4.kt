/*
 * Rule that returns -1 unless the matched value passes isNaturalNumber and evaluateRatio yields a
 * number. Then it returns 0 for zero and 1 for any other value.
 */
package android.core

/** Pomocný porovnávač znaménka. */
class SignComparator4(@JvmField val evaluator: Expression) : Rule() {

    override fun evaluate(node: Node, context: Context3): Int {
        val assignedList = context.matchedValues!!
        val matched = assignedList.lookup("")!!.value
        if (!evaluator.isNaturalNumber(matched, true)) {
            return -1
        }
        val eVal = Arithmetic2.getInstance().evaluateRatio(matched)
        if (eVal == null) {
            return -1
        }
        val signum = eVal.signum()
        if (signum == 0) {
            return 0
        }
        return 1
    }
}
