/*
 * A match rule that scores 0 when the looked-up bound value passes
 * NumberConverter2.checkWithinBounds, and -1 otherwise.
 */
package android.core

class SecondTermComparator : Rule() {

    override fun evaluate(node: Node, context: MatchFunctionContext): Int {
        val env: MatchBindings = context.matchedValues!!
        val binding: Binding? = env.lookup("")
        // Throws if the lookup finds no binding.
        val value = binding!!.value
        if (NumberConverter2.checkWithinBounds(DecimalMath.EMPTY_LISTENER, value))
            return 0
        else
            return -1
    }
}
