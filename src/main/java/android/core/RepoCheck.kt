/*
 * Tests whether the matched expression evaluates to zero once the substituted name is bound to
 * zero, using the context returned by copy() instead of the solver's own.
 */
package android.core

class RepoCheck(val repo: EquationSolver) : Comparator2() {
    override fun evaluate(realm: Node, match: Context3): Int {
        val engine = repo.getContext().copy()
        val context = engine.variableScope()!!
        val scope = context.assignments()
        // Binds the substituted name to zero before evaluation. A null substituteName or matched
        // value throws.
        scope.set(match.substituteName!!, ExpressionHelper.zeroNodeAlt)
        val numbers = match.matchedValues!!
        val numberTape = numbers.lookup("")!!
        val value = engine.evaluate(numberTape.value)

        val simpleValue = ExpressionHelper.firstOfList(value)
        if (simpleValue != null) {
            val result = ExpressionHelper.isZero(simpleValue)
            if(result) {
                return 0
            }
        }
        // Returns 0 only when firstOfList yields a value that isZero accepts, and -1 otherwise.
        return -1
    }
}
