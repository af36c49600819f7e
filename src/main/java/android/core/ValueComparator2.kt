/*
 * Classifies a matched fraction: 0 for a denominator of one, 1 for a denominator equal to
 * tinyEpsilon, and -1 when no fraction is found, when the numerator is zero, or otherwise.
 */
package android.core

import java.math.BigDecimal

class ValueComparator2 : Comparator2() {
    override fun evaluate(entry: GameNode, matched: MatchFunctionContext): Int {
        val registry = FractionMatcher.extractFraction(matched, "")
        return when {
            registry == null -> -1
            registry.numerator == BigDecimal.ZERO -> -1
            registry.denominator == BigDecimal.ONE -> 0
            registry.denominator == BigRealMath.util.tinyEpsilon -> 1
            else -> -1
        }
    }
}
