/*
 * Builds a lookup table from Alignment ordinals to case numbers, where CENTER maps to 1 and every
 * other constant stays 0.
 */
package android.core;

public abstract class AlignmentHSwitchMap {
    public static final int[] $SwitchMap$android$core$Alignment;

    static {
        int[] mapping = new int[Alignment.values().length];
        try {
            mapping[Alignment.CENTER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$core$Alignment = mapping;
    }
}
