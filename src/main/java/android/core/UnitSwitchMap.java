/*
 * Maps the ordinals of five ec constants to case numbers 1 to 5 in the order L, g, F, d, m; any
 * other constant maps to 0.
 */
package android.core;

public abstract class UnitSwitchMap {
    public static final int[] $SwitchMap$android$core$ec;

    static {
        int[] mapping = new int[ec.values().length];
        // Each lookup has its own guard, so a constant missing at run time leaves its slot 0
        // without stopping the rest.
        try {
            mapping[ec.L.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ec.g.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ec.F.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ec.d.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ec.m.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$core$ec = mapping;
    }
}
