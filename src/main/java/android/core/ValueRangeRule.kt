/*
 * Returns 0 when detector accepts the matched values as a natural range. Otherwise it returns 1
 * when both lookups exist and either the first is a function node or the second a variable node,
 * and -1 in all other cases.
 */
package android.core

class ValueRangeRule(val detector: ValueResolver) : Comparator2() {

    override fun evaluate(node: GameNode, match: MatchFunctionContext): Int {
        val values = match.matchedValues!!
        if (detector.isValidNaturalRange(values, false)) return 0

        val first = match.matchedValues.lookup("") ?: return -1

        val second = match.matchedValues.lookup("") ?: return -1

        if (! (ExpressionHelper.isFunctionNode(first.value) || ExpressionHelper.isVariableNode(second.value)) )  return -1

        return 1
    }
}
