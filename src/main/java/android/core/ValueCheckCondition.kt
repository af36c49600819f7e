/*
 * Classifies the looked-up value. It returns -1 when the value is missing or its numerator is
 * zero, 0 for denominator one, 1 for denominator BigRealMath.util.tinyEpsilon, and -1 otherwise.
 */
package android.core

import java.math.BigDecimal

class ValueCheckCondition : Comparator2() {
	override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
		val value = RuleRegistry.lookupVia(context, "")
		if (value == null) {
			return -1
		}
		if (value.numerator == BigDecimal.ZERO) {
			return -1
		}
		if (value.denominator == BigDecimal.ONE) {
			return 0
		}
		if (value.denominator == BigRealMath.util.tinyEpsilon) {
			return 1
		}
		return -1
	}
}
