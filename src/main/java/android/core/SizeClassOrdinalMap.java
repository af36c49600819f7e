/*
 * Static table that maps SizeClass ordinals to case numbers: SMALL 1, MEDIUM 2, LARGE 3, and any
 * unlisted constant 0.
 */
package android.core;

public abstract class SizeClassOrdinalMap {
    public static final int[] $SwitchMap$android$core$SizeClass;

    static {
        // Each assignment has its own try, so a constant missing at run time leaves only its own
        // slot at 0 and class loading still succeeds.
        int[] ordinals = new int[SizeClass.values().length];
        try {
            ordinals[SizeClass.SMALL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[SizeClass.MEDIUM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[SizeClass.LARGE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$core$SizeClass = ordinals;
    }
}
