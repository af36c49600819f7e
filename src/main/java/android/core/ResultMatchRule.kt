/*
 * Scores the matched value 0 when NumberConverter2.parseDouble returns true for it, and -1
 * otherwise.
 */
package android.core

class ResultMatchRule : Rule() {
    override fun evaluate(
        node: Node,
        ctx: Context3
    ): Int {
        val resultItem = ctx.matchedValues!!.lookup("")!!
        val result = resultItem.value
        val error = NumberConverter2.parseDouble(DecimalMath.EMPTY_LISTENER, result)
        return if (error) {
            0
        } else {
            -1
        }
    }
}
