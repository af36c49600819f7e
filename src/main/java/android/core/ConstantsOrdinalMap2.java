/*
 * Static table that maps Operator ordinals to case numbers: REGULAR 1, BOLD 2, ITALIC 3,
 * BOLD_ITALIC 4, MONOSPACE 5. The field is named after Constants, but its indexes are Operator
 * ordinals.
 */
package android.core;

public abstract class ConstantsOrdinalMap2 {
    public static final int[] $SwitchMap$android$core$Constants;

    static {
        // The length follows Operator.values(), so every current constant has a slot and any
        // constant not listed below keeps 0.
        int[] ordinals = new int[Operator.values().length];
        try {
            ordinals[Operator.REGULAR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Operator.BOLD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Operator.ITALIC.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Operator.BOLD_ITALIC.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Operator.MONOSPACE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$core$Constants = ordinals;
    }
}
