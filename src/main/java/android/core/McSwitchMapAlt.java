package android.core;

// Ordinal lookup table for switches over Constants.
public abstract class McSwitchMapAlt {
    /**
     * Shares some constants with CoreSwitchMaps under different numbers: T is 4 here but 1 there.
     * Never swap the tables between switches.
     */
    public static final int[] $SwitchMap$android$core$Constants;

    static {
        // Unlisted ordinals stay 0.
        int[] map = new int[Constants.values().length];
        try { map[Constants.xb.ordinal()] = 1; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.Ec.ordinal()] = 2; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.Qb.ordinal()] = 3; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.T.ordinal()] = 4; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.oc.ordinal()] = 5; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.eA.ordinal()] = 6; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.v.ordinal()] = 7; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.yb_2.ordinal()] = 8; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.rC.ordinal()] = 9; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.ha.ordinal()] = 10; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.ld.ordinal()] = 11; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.gc.ordinal()] = 12; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.AB.ordinal()] = 13; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.CB.ordinal()] = 14; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.aa.ordinal()] = 15; } catch (NoSuchFieldError ignored) { }
        $SwitchMap$android$core$Constants = map;
    }
}
