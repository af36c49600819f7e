/*
 * Maps the sign of the value resolved from dataSource to 0, 1 or 2 for negative, zero or positive.
 * It returns -1 when param contains the substitute variable or when nothing resolves.
 */
package android.core

import java.math.BigDecimal

class SignCondition2(val dataSource: ValueResolver) : Comparator2() {
	override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
		val scope = context.matchedValues!!
		val param = scope.lookup("param")

		if (ExpressionHelper.hasVariableNamed(param!!.value, context.substituteName!!)) {
			return -1
		}

		val value = ValueResolver.resolve(dataSource, scope, "")
		if (value == null) {
			return -1
		}

		val sign = value.compareTo(BigDecimal.ZERO)
		return if (sign < 0) 0 else if (sign == 0) 1 else 2
	}
}
