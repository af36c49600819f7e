/*
 * Returns 0 only when the first looked-up value is a variable or function node and the second is
 * PURE with degree at least 1 in substituteName; otherwise it returns -1. A missing second value
 * or a null substituteName throws.
 */
package android.core

class ValueCheckRule(val source: EquationSolver) : Comparator2() {

    override fun evaluate(node: GameNode, match: MatchFunctionContext): Int {
        val values = match.matchedValues!!
        val named = values.lookup("") ?: return -1

        if (! (ExpressionHelper.isVariableNode(named.value) || ExpressionHelper.isFunctionNode(named.value)) )  return -1

        val target = match.matchedValues.lookup("")!!

        val expr = target.value

        val solver = ExpressionSolver2( source.getContext() )
        solver.setAllowNegative( true )

        if ( solver.expressionType( expr, match.substituteName!! ) != Verdict.PURE ) return -1
        if ( solver.classifyDegree( expr, match.substituteName ) < 1   ) return -1

        return 0
    }
}
