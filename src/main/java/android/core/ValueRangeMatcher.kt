/*
 * Grades a node by evaluating the source expression against the context's matched values. It
 * returns -1 when no value results, 0 below one, 1 at exactly one and 2 above.
 */
package android.core

import java.math.BigDecimal

class ValueRangeMatcher(@JvmField val source: Expression) : Rule() {

	override fun evaluate(node: Node, context: Context3): Int {
		// The node argument is not read; only the context's matched values feed the expression,
		// and they must be non-null.
		val result = source.numericBinding(context.matchedValues!!, "")

		if (result == null) {
			return -1
		}

		// For example, 0.5 yields 0, 1 yields 1 and 3 yields 2.
		val compareResult = result.compareTo(BigDecimal.ONE)
		if (compareResult < 0) {
			return 0
		} else if (compareResult == 0) {
			return 1
		}
		return 2
	}
}
