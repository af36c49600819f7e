/*
 * Returns 0 when the second matched value equals the first raised to the power of one plus the
 * first, and -1 otherwise or when either value fails to parse.
 */
package android.core

class PowerComparator : Comparator2() {
    override fun evaluate(entry: GameNode, matched: MatchFunctionContext): Int {
        val firstNode = matched.matchedValues!!.lookup("")!!.value
        val secondNode = matched.matchedValues.lookup(RenderStyle.xorString(""))!!.value
        val converter = DecimalMath.EMPTY_LISTENER
        val first = converter.parseDouble(matched.expression, firstNode)
        if (first != null) {
            val magnitude = first
            val second = converter.parseDouble(matched.expression, secondNode)
            if (second != null) {
                val boost = second
                val exponent = 1 + magnitude
                // This is an exact double comparison: a first value of 2 gives 2^3 = 8, so only a
                // second value of exactly 8 returns 0.
                if (Math.pow(magnitude, exponent) == boost) {
                    return 0
                }
            }
        }
        return -1
    }
}
