/*
 * Dark theme that registers itself as widgetDisplayDark with the label dark and writes its colors
 * over the BaseTheme defaults. Each numbered string key gets a base value from putValue. put then
 * adds variants keyed by ButtonRole, ColorRole or a boolean, where null leaves that axis
 * unqualified. Most colors are built with Color.rgb from 0–255 channels, and the disabled accent
 * shade is derived from the green button color. The static background color is available through
 * getBackgroundColor and is also stored under key 209.
 */
package android.core;

import android.graphics.Color;

public final class DarkWidgetTheme extends BaseTheme {
    public static final DefaultValueProvider companion = new DefaultValueProvider(null);

    /**
     * Computed once when the class loads, and static so getBackgroundColor needs no instance.
     */
    public static final int backgroundColor = Color.rgb(40, 40, 40);

    public DarkWidgetTheme() {
        super("widgetDisplayDark", "dark", null, -1, -16777216);
        putValue("2", -16777216);
        putValue("3", Color.rgb(24, 24, 24));

        // color, the 64 gray, is reused for the pressed state of key 22, and color2, the 128 gray,
        // for the disabled state of key 21.
        int color = Color.rgb(64, 64, 64);
        int color2 = Color.rgb(128, 128, 128);
        putValue("21", -1);
        putValue("22", -16777216);
        put("21", null, ColorRole.HIGHLIGHTED, -1);
        put("21", null, ColorRole.PRESSED, -1);
        put("22", null, ColorRole.PRESSED, color);
        put("21", null, ColorRole.DISABLED, color2);
        putValue("24", Color.rgb(64, 64, 64));
        putValue("25", Color.rgb(64, 64, 64));
        putValue("26", 0);
        putValue("27", 0);
        // These entries are qualified by the boolean false with no ColorRole: key 21 gets its own
        // value, and keys 25 and 24 get color3, the 64 gray.
        put("21", false, null, -1);
        int color3 = Color.rgb(64, 64, 64);
        put("25", false, null, Integer.valueOf(color3));
        put("24", false, null, Integer.valueOf(color3));
        // The highlighted variants for keys 21 through 27 use the 70 and 80 grays declared here,
        // plus a 96 gray for 24 and color3 for 26.
        int color4 = Color.rgb(70, 70, 70);
        int color5 = Color.rgb(80, 80, 80);
        put("21", null, ColorRole.HIGHLIGHTED, -1);
        put("22", null, ColorRole.HIGHLIGHTED, color5);
        put("23", null, ColorRole.HIGHLIGHTED, color4);
        put("24", null, ColorRole.HIGHLIGHTED, Color.rgb(96, 96, 96));
        put("25", null, ColorRole.HIGHLIGHTED, color4);
        put("26", null, ColorRole.HIGHLIGHTED, color3);
        put("27", null, ColorRole.HIGHLIGHTED, 0);
        // The red and green roles each set the same color on keys 21, 24 and 25, while blue sets
        // only key 21.
        int color6 = Color.rgb(255, 71, 71);
        put("21", ButtonRole.RED, null, color6);
        put("24", ButtonRole.RED, null, color6);
        put("25", ButtonRole.RED, null, color6);
        int color7 = Color.rgb(166, 191, 151);
        put("21", ButtonRole.GREEN, null, color7);
        put("24", ButtonRole.GREEN, null, color7);
        put("25", ButtonRole.GREEN, null, color7);
        put("21", ButtonRole.BLUE, null, Color.rgb(182, 182, 255));
        int color8 = Color.rgb(196, 167, 209);
        put("21", ButtonRole.PURPLE, null, color8);
        put("47", ButtonRole.PURPLE, null, color8);
        // darkColor is derived from color7 (166,191,151) through DensityScaler, so changing color7
        // shifts both the enabled value of key 47 and its disabled shade.
        int darkColor = DensityScaler.instance.darkenColor(color7);
        putValue("47", color7);
        put("47", null, ColorRole.DISABLED, darkColor);
        // For ACCENT, keys 47 and 48 behave differently when disabled: 47 keeps the same value,
        // while 48 drops from color7 to darkColor.
        put("47", ButtonRole.ACCENT, null, -16777216);
        put("48", ButtonRole.ACCENT, null, color7);
        put("47", ButtonRole.ACCENT, ColorRole.DISABLED, -16777216);
        put("48", ButtonRole.ACCENT, ColorRole.DISABLED, darkColor);
        putValue("54", Color.rgb(220, 220, 220));
        putValue("83", Color.rgb(80, 80, 80));
        // Keys 84 and 85 hold ColorPalette's minimum and maximum sizes, not colors.
        putValue("84", Integer.valueOf(ColorPalette.Companion.getMinSize()));
        putValue("85", Integer.valueOf(ColorPalette.Companion.getMaxSize()));
        putValue("86", -1);
        putValue("87", Color.rgb(160, 214, 255));
        putValue("91", Color.rgb(128, 128, 128));
        putValue("92", Color.rgb(148, 148, 148));
        putValue("89", Color.rgb(136, 136, 136));
        putValue("93", Color.GRAY);
        putValue("108", Color.rgb(160, 160, 160));
        putValue("109", 0);
        putValue("110", Color.rgb(96, 96, 96));
        putValue("111", 0);
        putValue("116", Color.rgb(0, 0, 128));
        // color9, the 230 gray, is shared by keys 202 and 205, and key 209 reuses the class-wide
        // backgroundColor.
        int color9 = Color.rgb(230, 230, 230);
        putValue("201", Color.rgb(24, 24, 24));
        putValue("202", color9);
        putValue("203", Color.rgb(128, 128, 128));
        putValue("204", Color.rgb(64, 64, 64));
        putValue("205", color9);
        putValue("206", -1);
        putValue("207", Color.rgb(128, 128, 128));
        putValue("208", Color.rgb(64, 64, 64));
        int color10 = Color.rgb(230, 230, 230);
        putValue("209", backgroundColor);
        putValue("210", color10);
        putValue("211", -1);
        putValue("212", Color.rgb(128, 203, 196));
        putValue("213", Color.rgb(255, 60, 60));
        // color11, the 172 gray, is shared by keys 214 and 215.
        int color11 = Color.rgb(172, 172, 172);
        putValue("214", color11);
        putValue("215", color11);
        putValue("216", Color.rgb(64, 64, 64));
        putValue("217", Color.rgb(96, 96, 96));
        putValue("219", Color.rgb(255, 255, 255));
        putValue("218", Color.rgb(96, 96, 96));
        putValue("220", Color.rgb(160, 160, 160));
        putValue("221", Color.rgb(80, 80, 80));
        putValue("222", Color.rgb(60, 60, 60));
    }

    /**
     * Static accessor, so callers can read the background color without building a theme.
     */
    public static final int getBackgroundColor() {
        return backgroundColor;
    }

}
