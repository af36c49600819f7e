/*
 * Lookup table from Orientation ordinal to a fixed case number: VERTICAL 1, HORIZONTAL 2, BOTH 3.
 * It is sized by values(), so any other constant reads 0.
 */
package android.core;

public abstract class OrientationSwitchMaps {
    public static final int[] $SwitchMap$android$core$Orientation;

    // Constants missing at runtime are skipped.
    static {
        int[] ordinals = new int[Orientation.values().length];
        try {
            ordinals[Orientation.VERTICAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ordinals[Orientation.HORIZONTAL.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ordinals[Orientation.BOTH.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$android$core$Orientation = ordinals;
    }
}
