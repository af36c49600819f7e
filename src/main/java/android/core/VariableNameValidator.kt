/*
 * Rule that binds the context's substitute name to a new variable in a fresh evaluator's scope and
 * evaluates the matched value there. It returns 0 when the first list element is exactly zero;
 * anything else, including no result, gives -1.
 */
package android.core

internal class VariableNameValidator(private val solver: EquationSolver) : Rule() {
    override fun evaluate(node: Node, context: MatchFunctionContext): Int {
        val evaluator = solver.getContext().of()
        evaluator.scope!!.functions.addVariable(context.substituteName!!, ExpressionHelper.variableOf())

        val matchedValues = context.matchedValues!!
        val match = matchedValues[""]!!
        return ExpressionHelper.firstOfList(evaluator.of(match.getValue()))
                ?. let { if (ExpressionHelper.isExactZero(it)) 0 else null }
                ?: -1
    }
}
