/*
 * Lookup table from SortOrder ordinal to a fixed case number: ASCENDING 1, DESCENDING 2, NONE 3.
 * It is sized by values(), so any constant not listed reads 0.
 */
package android.core;

public abstract class SortOrderSwitchMaps {
    public static final int[] $SwitchMap$android$core$SortOrder;

    // Constants missing at runtime are skipped.
    static {
        int[] ordinals = new int[SortOrder.values().length];
        try {
            ordinals[SortOrder.ASCENDING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ordinals[SortOrder.DESCENDING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ordinals[SortOrder.NONE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$android$core$SortOrder = ordinals;
    }
}
