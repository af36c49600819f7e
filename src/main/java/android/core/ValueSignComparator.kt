package android.core

/** Returns -1 when the value cannot be resolved, 0 when it is zero and 1 otherwise. */
class ValueSignComparator(val evaluator: ValueResolver) : Comparator2() {
    override fun evaluate(candidate: Node, context: Context3): Int {
        if (!evaluator.isValidNaturalRange(context.matchedValues!!, true)) return -1
        val num = ValueResolver.resolve(evaluator, context.matchedValues, Section.xorDecode(""))
        return when {
            num == null -> -1
            num.signum() == 0 -> 0
            else -> 1
        }
    }
}
