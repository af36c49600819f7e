package android.core

class ZeroCheckComparator : Rule() {
    override fun compare(node: Node?, context: Context3): Int {
        val capture = context.matchedValues!!.lookup(
            Context3.decode(""))!!.value
        val ratio = Arithmetic2.evaluateRatio(capture)
        if (ratio != null &&
            ratio.compareTo(Arithmetic.getMaxExponent()) == 0) return -1

        if (NumberConverter2.parseDouble(DecimalMath.NaN,
                context.matchedValues!!.lookup("")!!.value)) return 0
        return -1
    }
}
