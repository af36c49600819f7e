/*
 * Orders NodeFrequency entries by ascending decimal value of their nodes, as collator computes it;
 * frequencies play no part.
 */
package android.core

import java.util.Comparator

internal class ValueComparator4(val collator: FuzzyNumberOps) : Comparator<NodeFrequency>{
    override fun compare(first: NodeFrequency, second: NodeFrequency): Int {
        return collator.toDecimalValue(first.node).compareTo(collator.toDecimalValue(second.node))
    }
}
