/*
 * Maps sixteen Operator constants, by ordinal, to the numbers 1 to 16 in listing order, filling
 * the array once in the static initializer. Any Operator not listed reads 0.
 */
package android.core;

// Ordinal lookup table for switches over Constants.
public abstract class McSwitchMapLite {
    public static final int[] $SwitchMap$android$core$Constants;

    static {
        // Sized to Operator.values().length, so every Operator ordinal indexes a slot.
        int[] map = new int[Operator.values().length];
        // A NoSuchFieldError on any one line is caught there. That slot stays 0, and the other
        // entries are still set.
        try { map[Operator.Ua.ordinal()] = 1; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.sa.ordinal()] = 2; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.hA.ordinal()] = 3; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.Q.ordinal()] = 4; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.ca.ordinal()] = 5; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.Gd.ordinal()] = 6; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.JA.ordinal()] = 7; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.zC.ordinal()] = 8; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.SC.ordinal()] = 9; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.Tc.ordinal()] = 10; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.Ad.ordinal()] = 11; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.f.ordinal()] = 12; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.gA.ordinal()] = 13; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.DB.ordinal()] = 14; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.qB.ordinal()] = 15; } catch (NoSuchFieldError ignored) { }
        // Operator.ga is last, so 16 is the highest value. A result of 0 means the Operator is
        // none of these sixteen.
        try { map[Operator.ga.ordinal()] = 16; } catch (NoSuchFieldError ignored) { }
        $SwitchMap$android$core$Constants = map;
    }
}
