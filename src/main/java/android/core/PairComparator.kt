/*
 * Compares two values taken from the context's matched values by two lookup keys. It returns 0
 * when their numbers differ under STRICT equality and -1 when they are equal. A missing key fails
 * at the !! assertions.
 */
package android.core

import cz.syredex.utils.decodeName

class PairComparator: Rule() {
    override fun evaluate(node: Node, context: Context3): Int {
        val pair1: KeyLookup? = context.matchedValues!!.get(TextKeys.decodeXor(""))
        val first: Node = pair1!!.value
        val pair2: KeyLookup? = context.matchedValues.get(decodeName(""))
        val second: Node = pair2!!.value
        if (!context.expression.numberOf(first)
                .isEqualTo(
                    context.expression.numberOf(second), EqualityMode.STRICT
                )
        ) {
            return 0
        }
        return -1
    }
}
