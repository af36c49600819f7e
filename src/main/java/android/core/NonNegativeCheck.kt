/*
 * Scores a matched value: returns 0 when its evaluated ratio is positive or null, and 1 when it is
 * zero or negative.
 */
package android.core

class NonNegativeCheck : Comparator2() {

    override fun evaluate(node: Node, context: MatchFunctionContext): Int {
        val matchedValues = context.matchedValues!!
        val member = matchedValues.lookup("")!!
        val value = member.getValue()
        val evaluated = Arithmetic2.evaluateRatio(value)
        val signum = evaluated?.signum() ?: 1
        return if (signum == 1) 0 else 1
    }
}
