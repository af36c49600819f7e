/*
 * Static table that maps Level ordinals to case numbers: LOW 1, MEDIUM 2, HIGH 3. Unlisted
 * constants read 0, and a constant missing at run time is skipped through the caught
 * NoSuchFieldError.
 */
package android.core;

public abstract class LevelOrdinalMap2 {
    public static final int[] $SwitchMap$android$core$Level;

    static {
        int[] ordinals = new int[Level.values().length];
        try {
            ordinals[Level.LOW.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Level.MEDIUM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Level.HIGH.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$core$Level = ordinals;
    }
}
