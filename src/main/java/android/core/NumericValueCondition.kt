package android.core

class NumericValueCondition(private val ruleSet: Expression?) : Rule() {
    override fun evaluate(node: Node, context: Context3): Int {
        val matches = context.matchedValues!!

        val entry = matches.lookup("")!!
        val value = entry.value

        // A value the rule set does not accept gives no result.
        if (!ruleSet!!.isNaturalNumber(value, true))
            return -1

        // Zero gives 0, any other number gives 1.
        val decimal = Arithmetic2.instance.numericValue(value)
                ?: return -1
        return if (decimal.signum() == 0) 0 else 1
    }
}
