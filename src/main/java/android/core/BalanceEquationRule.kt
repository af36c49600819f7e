/*
 * Reads four matched nodes, builds quotients na and nb from the first and last, and combines them
 * into two derived expressions x and y. Each derived expression must pass a strict canApply check
 * against its own matched node, or evaluate returns -1. When both pass, na and nb are appended to
 * the matched values and evaluate returns 0.
 */
package android.core

import cz.syredex.utils.RecognizeImageResult

// Derives two values from the matches, keeps them only if both comparisons hold
class BalanceEquationRule : Comparator2() {
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        // Each of the four lookups asserts a match, so a missing entry throws instead of rejecting
        // the match.
        val aNode = context.matchedValues!!.find("")!!.value
        val xNode = context.matchedValues!!.find("")!!.value
        val yNode = context.matchedValues!!.find(RecognizeImageResult.decodeString(""))!!.value
        val bNode = context.matchedValues!!.find("")!!.value
        val expression = context.expression
        val oldM = expression.isAutoSimplify()
        val na: GameNode
        val nb: GameNode
        try {
            // Auto-simplify is off while the quotients are built, and finally restores the
            // caller's setting even when a division throws.
            expression.setAutoSimplify(false)
            na = expression.divide(aNode, ExpressionHelper.zeroNode)
            nb = expression.divide(bNode, ExpressionHelper.zeroNode)
        } finally {
            expression.setAutoSimplify(oldM)
        }
        // x is zeroNode − (na·tenNode − nb).
        val x = expression.subtract(ExpressionHelper.zeroNode, expression.subtract(expression.multiply(na, ExpressionHelper.tenNode), nb))
        if (!xNode.canApply(x, CompareMode.STRICT))
            return -1
        // y swaps the roles of na and nb: zeroNode − (na − nb·tenNode).
        val y = expression.subtract(ExpressionHelper.zeroNode, expression.subtract(na, expression.multiply(nb, ExpressionHelper.tenNode)))
        if (!yNode.canApply(y, CompareMode.STRICT))
            return -1
        // Both quotients are stored only after both checks pass, so a rejected match leaves
        // matchedValues unchanged.
        context.matchedValues!!.add(NamedValue2(RecognizeImageResult.decodeString(""), na))
        context.matchedValues!!.add(NamedValue2(RecognizeImageResult.decodeString(""), nb))
        return 0
    }
}
