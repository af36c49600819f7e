/*
 * A Rule that scores a match: it converts the matched binding to a double and returns -1 when
 * conversion yields null or the value is below the threshold, otherwise 0.
 */
package android.core

class DecayThreshold : Rule() {
    override fun evaluate(node: Node, context: Context3): Int {
        val environment = context.matchedValues
        val binding = environment!!.lookup("")!!
        val value = binding.value
        val result: Double? = NumericEvaluator.instance.toDouble(context.expression, value)
        if (result != null) {
            // threshold is 1/e
            if (result < 0.36787944117144233) {
                return -1
            }
            return 0
        }
        return -1
    }
}
