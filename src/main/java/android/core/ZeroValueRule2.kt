package android.core

// Rejects the match when the value equals the bound
class ZeroValueRule2 : Comparator2() {
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val n = ExpressionHelper.evaluateRatio(context.matchedValues!!.find(SeriesCalculator.decodeString(""))!!.value)
        if (n != null && n.compareTo(BigRealMath.util.yBound) == 0)
            return -1
        return 0
    }

}
