package android.core;

public abstract class ModeSwitchMap {
    public static final int[] $SwitchMap$android$core$ic;

    static {
        int[] mapping = new int[ic.values().length];
        try {
            mapping[ic.m.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$core$ic = mapping;
    }
}
