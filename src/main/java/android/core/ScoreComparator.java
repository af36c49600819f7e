/*
 * Sorts in ascending order: the term whose two parts together hold fewer nodes comes first, and
 * equal totals compare as 0.
 */
package android.core;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders terms by the combined node count of their two parts.
 */
public final class ScoreComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        ExpressionState t1 = (ExpressionState) o1;
        ExpressionState t2 = (ExpressionState) o2;
        // rank2 is o1's total and rank1 is o2's, so totals of 3 and 5 give a negative result and
        // o1 sorts first; any argument that is not an ExpressionState throws ClassCastException.
        int rank2 = ExpressionHelper.INSTANCE.countNodes(t1.getPrimary()) + ExpressionHelper.INSTANCE.countNodes(t1.getSecondary());
        int rank1 = ExpressionHelper.INSTANCE.countNodes(t2.getPrimary()) + ExpressionHelper.INSTANCE.countNodes(t2.getSecondary());
        return ComparisonsKt.compareValues(rank2, rank1);
    }
}
