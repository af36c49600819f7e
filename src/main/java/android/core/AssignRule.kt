/*
 * Builds one expression from three matched values and stores its assigned form back into the match
 * under a new name. It rejects the match with -1 only when the expression evaluates to a number
 * that is zero or negative.
 */
package android.core

class AssignRule : Comparator2() {
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val a = context.matchedValues!!.get("")!!.value
        val b = context.matchedValues.get("")!!.value
        val c = context.matchedValues.get(ItemInfo.decodeString(""))!!.value
        // Builds factor·a·c + b·b with the context's expression operations, where factor comes
        // from NumericConstants.
        val an = context.expression.add(
                context.expression.multiply(
                        context.expression.multiply(
                                ExpressionHelper.numberFromDecimal(NumericConstants.instance.factor()),
                                a),
                        c),
                context.expression.multiply(b, b))

        val rNode = ExpressionHelper.evaluateRatio(an)
        val aNode = context.expression.assignTo(an, ExpressionHelper.numberFromDecimal(NumericConstants.instance.precision()))

        // The assigned value is stored before the sign test, so it stays in matchedValues even
        // when the match is rejected. A non-numeric ratio (null) still returns 0.
        context.matchedValues.put(NamedValue2(ComplexMath.decodeString(""), aNode))
        if (rNode != null && rNode.signum() != +1)
            return -1
        return 0
    }
}
