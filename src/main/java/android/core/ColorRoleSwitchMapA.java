/*
 * Maps ColorRole ordinals to case numbers 1 to 6 for SURFACE, ON_SURFACE, SURFACE_VARIANT,
 * OUTLINE, OUTLINE_VARIANT and SCRIM, and leaves every other role at 0.
 */
package android.core;

public abstract class ColorRoleSwitchMapA {
    public static final int[] $SwitchMap$android$core$ColorRole;

    static {
        int[] mapping = new int[ColorRole.values().length];
        // Each assignment has its own try, so a constant missing from the ColorRole loaded at run
        // time throws NoSuchFieldError and leaves only its own slot at 0 while the rest still
        // fill.
        try {
            mapping[ColorRole.SURFACE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorRole.ON_SURFACE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorRole.SURFACE_VARIANT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorRole.OUTLINE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorRole.OUTLINE_VARIANT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorRole.SCRIM.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$core$ColorRole = mapping;
    }
}
