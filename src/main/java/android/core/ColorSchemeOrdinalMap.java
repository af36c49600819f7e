/*
 * Static table that turns ColorScheme ordinals into switch case numbers: WIDGET gives 1, PANEL 2
 * and MAIN 3, and any other constant gives 0.
 */
package android.core;

public abstract class ColorSchemeOrdinalMap {
    public static final int[] $SwitchMap$android$core$ColorScheme;

    static {
        int[] ordinals = new int[ColorScheme.values().length];
        // Each assignment has its own try, so if a constant is missing at run time the
        // NoSuchFieldError only skips that slot and class initialization still succeeds.
        try {
            ordinals[ColorScheme.WIDGET.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ColorScheme.PANEL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ColorScheme.MAIN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$core$ColorScheme = ordinals;
    }
}
