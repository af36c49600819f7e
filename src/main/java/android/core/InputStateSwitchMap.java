/*
 * Lookup table from InputState ordinal to a case number; only IDLE maps to 1, and every other
 * constant reads 0.
 */
package android.core;

public abstract class InputStateSwitchMap {
    public static final int[] $SwitchMap$android$core$InputState;

    // Constants missing at runtime are skipped.
    static {
        int[] ordinals = new int[InputState.values().length];
        try {
            ordinals[InputState.IDLE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$android$core$InputState = ordinals;
    }
}
