/*
 * Rule that passes with 0 when one matched value, evaluated by the context expression, exactly
 * matches the other, and fails with -1 otherwise.
 */
package android.core

class EqualityCheck : Rule() {
    override fun evaluate(target: Node, ctx: Context3): Int {
        val l = ctx.matchedValues!!.get(LabelKeys2.decodeString(""))!!.value
        val r = ctx.matchedValues.get("")!!.value

        if (!ctx.expression.evaluate(l, false).canApply(r, EqualityMode.EXACT)) {
            return -1
        }
        return 0
    }
}
