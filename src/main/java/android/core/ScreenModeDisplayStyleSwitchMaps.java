package android.core;

public abstract class ScreenModeDisplayStyleSwitchMaps {
    public static final int[] $SwitchMap$android$core$ScreenMode;
    public static final int[] $SwitchMap$android$core$DisplayStyle;

    // Constants missing at runtime are skipped.
    static {
        int[] modeOrdinals = new int[ScreenMode.values().length];
        try {
            modeOrdinals[ScreenMode.LANDSCAPE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            modeOrdinals[ScreenMode.LARGE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            modeOrdinals[ScreenMode.NORMAL.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            modeOrdinals[ScreenMode.COMPACT.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$android$core$ScreenMode = modeOrdinals;
        int[] styleOrdinals = new int[DisplayStyle.values().length];
        try {
            styleOrdinals[DisplayStyle.PLAIN.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            styleOrdinals[DisplayStyle.FRACTION.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            styleOrdinals[DisplayStyle.DECIMAL.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            styleOrdinals[DisplayStyle.SCIENTIFIC.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$android$core$DisplayStyle = styleOrdinals;
    }
}
