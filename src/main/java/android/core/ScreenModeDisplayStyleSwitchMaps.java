/*
 * Builds two lookup tables that map an enum ordinal to a fixed case number starting at 1. The
 * first table maps LANDSCAPE, LARGE, NORMAL and COMPACT to 1 through 4, and the second maps PLAIN,
 * FRACTION, DECIMAL and SCIENTIFIC to 1 through 4. Each array is sized from its enum's values(),
 * and any constant not listed keeps 0.
 */
package android.core;

public abstract class ScreenModeDisplayStyleSwitchMaps {
    public static final int[] $SwitchMap$android$core$ScreenMode;
    public static final int[] $SwitchMap$android$core$DisplayStyle;

    // Constants missing at runtime are skipped.
    static {
        // The table is built from DisplayMode but stored in the field named for ScreenMode; for
        // example, COMPACT maps to 4 whatever its own ordinal is.
        int[] modeOrdinals = new int[DisplayMode.values().length];
        try {
            modeOrdinals[DisplayMode.LANDSCAPE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            modeOrdinals[DisplayMode.LARGE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            modeOrdinals[DisplayMode.NORMAL.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            modeOrdinals[DisplayMode.COMPACT.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$android$core$ScreenMode = modeOrdinals;
        // Filled only after the mode table is assigned; the two arrays share nothing but the
        // numbering scheme.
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
