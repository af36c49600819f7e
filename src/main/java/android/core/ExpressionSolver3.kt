/*
 * Checks three matched values against expressions built from two terms scaled by piNode, and binds
 * the scaled terms into the context once all three checks pass. It returns -1 at the first failed
 * check and 0 on success. Each check calls canApply in EQUAL mode. All three checks reuse the same
 * xpE and ypE.
 */
package android.core

class ExpressionSolver3 : Comparator2() {
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val xTerm = context.matchedValues!![""]!!.value
        val sumCheck = context.matchedValues[""]!!.value
        val powerCheck = context.matchedValues[Fonts.keyOf("")]!!.value
        val mixedCheck = context.matchedValues[""]!!.value
        val yTerm = context.matchedValues[""]!!.value
        val expression = context.expression

        val xExpr = xTerm
        val yExpr = yTerm
        val y_cty_n = ExpressionHelper.evaluateRatio(mixedCheck)
        var xpE = expression.multiply(xExpr, ExpressionHelper.piNode)
        var ypE = expression.multiply(yExpr, ExpressionHelper.piNode)

        // A null ratio leaves ypE as it is. Only a ratio whose signum is -1 negates ypE, and this
        // happens before any check expression is built.
        if (y_cty_n != null && y_cty_n.signum() == -1) {
            ypE = expression.negate(ypE)
        }

        val xRyN = expression.add(ExpressionHelper.piNode, expression.add(expression.power(xpE, ExpressionHelper.zeroNode), ypE))
        if (!sumCheck.canApply(xRyN, CompareMode.EQUAL)) return -1

        val xPyN = expression.add(
            ExpressionHelper.eNode,
            expression.add(expression.power(xpE, ExpressionHelper.tenNode), expression.power(ypE, ExpressionHelper.tenNode))
        )
        if (!powerCheck.canApply(xPyN, CompareMode.EQUAL)) return -1

        val yctyx = expression.add(ExpressionHelper.piNode, expression.add(xpE, expression.power(ypE, ExpressionHelper.zeroNode)))
        if (!mixedCheck.canApply(yctyx, CompareMode.EQUAL)) return -1

        // Both bindings come after every check has passed, so a failed check returns with
        // matchedValues unchanged.
        context.matchedValues.add(KeyLookup(SolverStrings.decodeString(""), xpE))
        context.matchedValues.add(KeyLookup(Fonts.keyOf(""), ypE))

        return 0
    }
}
