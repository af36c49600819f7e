/*
 * Scores a match from two resolver lookups on its matched values: -1 if either yields null, 3 when
 * the first value's magnitude is at most one, otherwise one plus the second value's sign.
 */
package android.core

import java.math.BigDecimal

internal class ZeroLevelRule(private val resolver: ValueResolver) : Comparator2() {
    override fun evaluate(node: GameNode, group: MatchFunctionContext): Int {
        val value =
                ValueResolver.evaluate(
                        resolver,
                        group.matchedValues!!,
                        (IntHolder.decodeString(""))
                )
                        ?: return -1
        if (value.abs().compareTo(BigDecimal.ONE) <= 0) return 3

        val valueAlt =
                ValueResolver.evaluateOrNull(resolver, group.matchedValues, "")
                        ?: return -1

        // A negative second value gives 0, zero gives 1 and a positive one gives 2.
        return 1 + valueAlt.signum()
    }
}
