package android.core

class ExclusionCondition : Rule() {
    override fun evaluate(node: Node, context: Context3): Int {
        val matches = context.matchedValues!!
        val entry = matches.lookup("")!!
        val value = entry.value

        // No result when the operator occurs in the value.
        if (Arithmetic2.instance.hasOperatorDeepIn(value, arrayOf(Operator.Gd)))
            return -1

        return 0
    }
}
