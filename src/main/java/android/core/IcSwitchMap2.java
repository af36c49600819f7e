/*
 * Maps State.d, State.m and State.HiPER by ordinal to 1, 2 and 3, and every other State to 0.
 */
package android.core;

// Ordinal lookup table for switches over State.
public abstract class IcSwitchMap2 {
    public static final int[] $SwitchMap$android$core$State;

    static {
        // One slot per State constant, so any ordinal is in range.
        int[] map = new int[State.values().length];
        try { map[State.d.ordinal()] = 1; } catch (NoSuchFieldError ignored) { }
        try { map[State.m.ordinal()] = 2; } catch (NoSuchFieldError ignored) { }
        try { map[State.HiPER.ordinal()] = 3; } catch (NoSuchFieldError ignored) { }
        $SwitchMap$android$core$State = map;
    }
}
