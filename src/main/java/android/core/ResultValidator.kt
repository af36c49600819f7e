/*
 * Decides whether an evaluated expression counts as in range. It requires a locked panel and
 * visible settings, then resolves and evaluates node and insists on a root degree above 1. It
 * unwraps a formula chain and a Gb group, and finally accepts only infinity or a number whose
 * magnitude lies within the configured limits.
 */
package android.core

class ResultValidator {
    fun isValueInRange(calculator: Evaluator, node: GameNode?): Boolean {
        val settings = AppSettings2.settings
        val mode = settings.getInputMode()!!
        val store = BaseMenuProvider.createPanel(mode, settings.getIdent(), false) ?: return false
        // A missing panel, an unlocked panel or hidden settings each reject before any evaluation.
        if (!store.isLocked) return false
        if (!settings.isVisible()) return false
        val node2 = Formula.resolveNode(calculator, node, 0, false, false) ?: return false
        var result = calculator.evaluate(node2, true)
        val analyzer = RootAnalyzer()
        // The degree is read from the original node, not the evaluated result.
        val degree = analyzer.getRootDegree(node!!)
        if (degree <= 1) return false
        if (ExpressionHelper.isFormulaChain(result)) result = ExpressionHelper.unwrapNegation(result)
        if (ExpressionHelper.isGroupNode(result)) {
            val op = result as GroupNode2
            // Only the first child of a Gb group is kept for the checks below.
            if (op.getMode() == Operator.Gb) result = op.getChild2(0)
        }
        // A number must lie within the configured bounds; an infinite result is always accepted
        if (ExpressionHelper.isNumberNode(result)) {
            val buffer = ExpressionHelper.numericValue(result)
            // Taking abs makes the bounds symmetric, so -5 and 5 get the same answer.
            val abs = buffer.abs()
            val defaultBigDecimal = ConstantsAccessor().getDefaultBigDecimal()
            // A magnitude below the default bound rejects. One at or under the upper limit
            // accepts, and anything above falls through to false.
            if (abs.compareTo(defaultBigDecimal) < 0) return false
            val upperLimit = ConstantsAccessor().getDefaultLimit()
            if (abs.compareTo(upperLimit) <= 0) return true
        } else if (ExpressionHelper.isInfinity(result)) return true
        return false
    }
}
