package android.core

import java.math.BigDecimal

class SignComparator3(private val resolver: ValueResolver) : Comparator2() {
    // Returns 0, 1 or 2 for a value below, equal to or above one; -1 if it cannot be determined.
    override fun evaluate(node: GameNode, context: MatchFunctionContext): Int {
        val inRange = resolver.bindingAbsBetween(
            context.matchedValues!!,
            BigRealMath.util.getDefaultBound(),
            BigRealMath.pi
        )

        if (!inRange) {
            return -1
        }

        val decimal = ValueResolver.resolve(resolver, context.matchedValues, "")
            ?: return -1

        return when (decimal.compareTo(BigDecimal.ONE)) {
            -1 -> 0
            0 -> 1
            else -> 2
        }
    }
}
