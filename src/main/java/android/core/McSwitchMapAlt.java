/*
 * Fills one int array indexed by Operator ordinal, giving fifteen listed Operator constants the
 * numbers 1 to 15 in listing order; every other constant reads 0. The static initializer runs
 * once, on first use of the class.
 */
package android.core;

// Ordinal lookup table for switches over Constants.
public abstract class McSwitchMapAlt {
    public static final int[] $SwitchMap$android$core$Constants;

    static {
        // One slot per Operator, so any ordinal is a valid index.
        int[] map = new int[Operator.values().length];
        try { map[Operator.xb.ordinal()] = 1; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.Ec.ordinal()] = 2; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.Qb.ordinal()] = 3; } catch (NoSuchFieldError ignored) { }
        // Operator.T gets 4 here but 1 in CoreSwitchMaps, so these numbers mean something only
        // against this array.
        try { map[Operator.T.ordinal()] = 4; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.oc.ordinal()] = 5; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.eA.ordinal()] = 6; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.v.ordinal()] = 7; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.yb_2.ordinal()] = 8; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.rC.ordinal()] = 9; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.ha.ordinal()] = 10; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.ld.ordinal()] = 11; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.gc.ordinal()] = 12; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.AB.ordinal()] = 13; } catch (NoSuchFieldError ignored) { }
        try { map[Operator.CB.ordinal()] = 14; } catch (NoSuchFieldError ignored) { }
        // Operator.aa is the last entry, so 15 is the highest value this array holds.
        try { map[Operator.aa.ordinal()] = 15; } catch (NoSuchFieldError ignored) { }
        $SwitchMap$android$core$Constants = map;
    }
}
