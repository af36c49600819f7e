/*
 * Returns -1 when the matched "param" value contains a variable with the context's substitute
 * name, otherwise 0.
 */
package android.core

class ParamEqualityCondition : Comparator2() {
	override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
		val scope = context.matchedValues!!
		val param = scope.lookup("param")

		if (ExpressionHelper.hasVariableNamed(param!!.value, context.substituteName!!)) {
			return -1
		}

		return 0
	}
}
