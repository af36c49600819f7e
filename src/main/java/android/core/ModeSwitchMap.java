/*
 * Maps State.m's ordinal to case 1 and every other State constant to 0, tolerating m's absence at
 * run time.
 */
package android.core;

public abstract class ModeSwitchMap {
    public static final int[] $SwitchMap$android$core$State;

    static {
        int[] mapping = new int[State.values().length];
        try {
            mapping[State.m.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$core$State = mapping;
    }
}
