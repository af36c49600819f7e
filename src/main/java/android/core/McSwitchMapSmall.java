/*
 * Assigns 1 to 6 to six Operator constants by ordinal in one static initializer; every other
 * Operator reads 0.
 */
package android.core;

// Ordinal lookup table for switches over Constants.
public abstract class McSwitchMapSmall {
    public static final int[] $SwitchMap$android$core$Constants;

    static {
        // Sized to Operator.values().length, so every ordinal indexes it.
        int[] map = new int[Operator.values().length];
        try { map[Operator.rb.ordinal()] = 1; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.Ba.ordinal()] = 2; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.pA.ordinal()] = 3; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.RC.ordinal()] = 4; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.dB.ordinal()] = 5; } catch (NoSuchFieldError ignored) { }
        // Operator.Vb, listed last, gets 6.
        try { map[Operator.Vb.ordinal()] = 6; } catch (NoSuchFieldError ignored) { }
        $SwitchMap$android$core$Constants = map;
    }
}
