/*
 * Returns -1 when the captured ratio equals the maximum exponent, 0 when parseDouble against NaN
 * reports true for the second capture, else -1.
 */
package android.core

class ZeroCheckComparator : Rule() {
    override fun evaluate(node: Node, context: Context3): Int {
        val capture = context.matchedValues!!.lookup(
            Context3.decodeString(""))!!.value
        val ratio = Arithmetic2.evaluateRatio(capture)
        if (ratio != null &&
            ratio.compareTo(Arithmetic.getMaxExponent()) == 0) return -1

        if (NumberConverter2.parseDouble(DecimalMath.NaN,
                context.matchedValues!!.lookup("")!!.value)) return 0
        return -1
    }
}
