/*
 * Builds one lookup array that turns each of thirty-seven ThemeKey constants into a case number
 * from 1 to 37. The numbers follow the order of the assignments below, not where each constant
 * sits in ThemeKey. The array is sized by ThemeKey.values(), so a constant with no entry here
 * reads 0.
 */
package android.core;

public abstract class ThemeKeySwitchMaps {
    public static final int[] $SwitchMap$android$core$ThemeKey;

    static {
        // Only the length of values() is used, so the table has exactly one slot per ThemeKey
        // constant.
        int[] mapping = new int[ThemeKey.values().length];
        try {
            // NoSuchFieldError arises if the ThemeKey loaded at run time lacks this constant.
            // Catching it per entry keeps the other thirty-six mappings intact and leaves that
            // slot at 0.
            mapping[ThemeKey.BACKGROUND.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.FOREGROUND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.TEXT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.TEXT_SECONDARY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.BORDER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.DIVIDER.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.HEADER.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.FOOTER.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.TITLE.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.SUBTITLE.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.BUTTON.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.BUTTON_TEXT.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.BUTTON_PRESSED.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.INPUT.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.INPUT_TEXT.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            // For example, if CURSOR's ordinal were 15, slot 15 would hold 16. Because the stored
            // number follows listing order, inserting a new entry in the middle would shift every
            // later number by one.
            mapping[ThemeKey.CURSOR.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.SELECTION.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.HIGHLIGHT.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            // This is ThemeKey.ERROR, unrelated to ColorRole.ERROR, which ColorRoleSwitchMapB maps
            // to 10; the two numbering schemes are independent.
            mapping[ThemeKey.ERROR.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.WARNING.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.SUCCESS.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.LINK.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.ICON.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.SHADOW.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.GRID.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.AXIS.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.LABEL.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.MARKER.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.TOOLTIP.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.MENU.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.MENU_TEXT.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.STATUS_BAR.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.NAVIGATION_BAR.ordinal()] = 33;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.SCROLLBAR.ordinal()] = 34;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.ACCENT.ordinal()] = 35;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.DISABLED.ordinal()] = 36;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ThemeKey.PLACEHOLDER.ordinal()] = 37;
        } catch (NoSuchFieldError e) {}
        // The final field is set only here, after the static initializer has attempted every
        // listed slot.
        $SwitchMap$android$core$ThemeKey = mapping;
    }
}
