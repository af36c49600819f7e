package android.core;

// Ordinal lookup table for switches over Constants.
public abstract class McSwitchMapLite {
    /**
     * Case numbers here are local to this table. Constants.T gets no entry here, so a switch using
     * this table falls to its default for it.
     */
    public static final int[] $SwitchMap$android$core$Constants;

    static {
        // One slot per ordinal; unlisted constants keep 0, the no-case value.
        int[] map = new int[Constants.values().length];
        // Each assignment is guarded on its own, so one missing constant only leaves its slot at
        // 0.
        try { map[Constants.Ua.ordinal()] = 1; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.sa.ordinal()] = 2; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.hA.ordinal()] = 3; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.Q.ordinal()] = 4; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.ca.ordinal()] = 5; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.Gd.ordinal()] = 6; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.JA.ordinal()] = 7; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.zC.ordinal()] = 8; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.SC.ordinal()] = 9; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.Tc.ordinal()] = 10; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.Ad.ordinal()] = 11; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.f.ordinal()] = 12; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.gA.ordinal()] = 13; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.DB.ordinal()] = 14; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.qB.ordinal()] = 15; } catch (NoSuchFieldError ignored) { }
        try { map[Constants.ga.ordinal()] = 16; } catch (NoSuchFieldError ignored) { }
        $SwitchMap$android$core$Constants = map;
    }
}
