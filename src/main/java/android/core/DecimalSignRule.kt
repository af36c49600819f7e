/*
 * Maps a resolved decimal's sign to 0 for negative, 1 for zero or 2 for positive, or returns -1
 * when the value cannot be used.
 */
package android.core

import java.math.BigDecimal

class DecimalSignRule(private val valueResolver: ValueResolver) : Comparator2() {
	override fun evaluate(root: GameNode, ruleState: MatchFunctionContext): Int {
		val ruleData = ruleState.matchedValues!!.lookup("param")!!
		if (ExpressionHelper.hasVariableNamed(ruleData.value, ruleState.substituteName!!)) return -1
		val x = ValueResolver.resolve(valueResolver, ruleState.matchedValues, "") ?: return -1
		return when {
			x < BigDecimal.ZERO -> 0
			// compareTo ignores scale, so 0.00 also counts as zero.
			x.compareTo(BigDecimal.ZERO) == 0 -> 1
			else -> 2
		}
	}
}
