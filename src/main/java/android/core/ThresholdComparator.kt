/*
 * Rule that compares the resolved value with BigRealMath's getNine value: 0 below, 1 equal, 2
 * above, and -1 when nothing resolves.
 */
package android.core

internal class ThresholdComparator(private val resolver: ValueResolver): Rule() {
    override fun evaluate(node: Node, context: MatchFunctionContext): Int {
        val matchedValues = context.matchedValues!!
        return resolver.resolve(matchedValues, "") ?.run { compareTo(BigRealMath.util.getNine()) }
                ?.let { if (it < 0) 0 else if (it == 0) 1 else 2 }
                ?: -1
    }
}
