/*
 * Returns 0 only when the first looked-up entry is a simple or atom node and the second classifies
 * as MATCH against the substitute name with degree at least 1; otherwise it returns -1.
 */
package android.core

class PairCheckCondition(val source: EquationSolver) : Comparator2() {

    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val scope = context.matchedValues!!
        val firstEntry = scope.lookup(Context3.decodeString(""))

        if (firstEntry == null) return -1

        val helper = ExpressionHelper.instance

        if (!helper.isSimpleNode(firstEntry.value) && !helper.isAtomNode(firstEntry.value)) return -1

        // This second lookup is asserted non-null, so a missing entry throws instead of returning
        // -1.
        val secondEntry = context.matchedValues.lookup(Context3.decodeString(""))!!
        val target = secondEntry.value

        val solver = ExpressionSolver2(source.getContext())
        solver.setAllowNegative(true)

        val substitute = context.substituteName!!

        return if (solver.classify(target, substitute) != Classification.MATCH) {
            -1
        } else {
            // A match also needs a degree of at least 1
            if (solver.classifyDegree(target, context.substituteName) < 1) {
                -1
            } else 0
        }
    }
}
