package android.core

/**
 * The limit solver's rule that accepts a matched value that is a number (EquationSolver's table
 * names it ValueAcceptor, the name of the menu callback interface, so it is made by [ValueAcceptor]).
 */
class ValueAcceptorRule : Comparator2() {
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val value = context.matchedValues!!.lookup("") ?: return -1
        return if (ExpressionHelper.isNumberNode(value.value)) 0 else -1
    }
}

/** The rule EquationSolver registers as ValueAcceptor(): a [ValueAcceptorRule]. */
fun ValueAcceptor(): Rule = ValueAcceptorRule()
