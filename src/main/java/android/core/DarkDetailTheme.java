/*
 * Defines the dark variant of a detail-display theme by filling a key-value store inherited from
 * BaseTextStyle. The constructor passes the theme's names to the superclass, runs initDefaults,
 * and then writes entries keyed by numeric strings, many of them ARGB colour ints built with
 * Color.rgb or Color.argb. Two values come from other objects: the size bounds from
 * ColorPalette.Companion and one background colour from DarkWidgetTheme.companion. Both objects
 * must be usable when this constructor runs.
 */
package android.core;

import android.graphics.Color;

public final class DarkDetailTheme extends BaseTextStyle{
    public static final Defaults2 companion = new Defaults2(null);

    public DarkDetailTheme() {
        super("detailDisplayThemeDark", "dark");
        // Called before any putValue here, so every entry below is written after whatever the base
        // defaults write.
        initDefaults();
        putValue("82", (Object) 0);
        putValue("83", (Object) 0);
        Limits limits = ColorPalette.Companion;
        // The bounds are read once and boxed at construction, so later changes to the Limits
        // object are not reflected in these two entries.
        putValue("84", (Object) Integer.valueOf(limits.getMinSize()));
        putValue("85", (Object) Integer.valueOf(limits.getMaxSize()));
        putValue("86", (Object) (-1));
        putValue("93", (Object) (-7829368));
        putValue("92", (Object) Color.rgb(148, 148, 148));
        putValue("87", (Object) (-1));
        putValue("108", (Object) Color.rgb(160, 160, 160));
        putValue("109", (Object) 0);
        putValue("110", (Object) Color.rgb(96, 96, 96));
        putValue("111", (Object) 0);
        putValue("116", (Object) Color.rgb(0, 0, 128));
        // Uses the dark widget theme's background as it stands when this constructor runs, so the
        // two dark themes share that colour.
        putValue("301", (Object) DarkWidgetTheme.companion.getBackgroundColor());
        // rgb is stored under both "302" and "304", so those keys hold the same colour; rgb2 does
        // the same for "308" and "323".
        int rgb = Color.rgb(118, 179, 211);
        putValue("302", (Object) rgb);
        putValue("303", (Object) Color.rgb(74, 113, 132));
        putValue("304", (Object) rgb);
        putValue("305", (Object) (-1));
        putValue("306", (Object) Color.rgb(128, 128, 128));
        int rgb2 = Color.rgb(52, 52, 52);
        putValue("308", (Object) rgb2);
        putValue("307", (Object) Color.rgb(82, 135, 167));
        putValue("309", (Object) 0);
        putValue("321", (Object) Color.rgb(194, 194, 194));
        putValue("322", (Object) Color.rgb(94, 94, 94));
        putValue("323", (Object) rgb2);
        putValue("324", (Object) Color.rgb(56, 56, 56));
        putValue("325", (Object) Color.rgb(128, 128, 128));
        putValue("331", (Object) Color.rgb(128, 128, 128));
        putValue("332", (Object) Color.rgb(255, 60, 60));
        putValue("333", (Object) Color.rgb(224, 224, 224));
        putValue("334", (Object) Color.rgb(224, 224, 224));
        // Color.argb takes alpha first, so an alpha of 160 out of 255 makes this black partly
        // transparent, while every Color.rgb entry is fully opaque.
        putValue("341", (Object) Color.argb(160, 0, 0, 0));
        putValue("342", (Object) (-1));
        putValue("343", (Object) Color.rgb(80, 80, 100));
        // Twenty suffix-indexed entries, "344_0" through "344_19", each hold a different colour.
        // "344_0" repeats rgb's (118, 179, 211), and "344_1" matches the value later stored under
        // "365".
        putValue("344_0", (Object) Color.rgb(118, 179, 211));
        putValue("344_1", (Object) Color.rgb(232, 128, 120));
        putValue("344_2", (Object) Color.rgb(170, 255, 150));
        putValue("344_3", (Object) Color.rgb(255, 165, 255));
        putValue("344_4", (Object) Color.rgb(225, 255, 120));
        putValue("344_5", (Object) Color.rgb(120, 220, 255));
        putValue("344_6", (Object) Color.rgb(255, 214, 140));
        putValue("344_7", (Object) Color.rgb(143, 229, 143));
        putValue("344_8", (Object) Color.rgb(255, 235, 150));
        putValue("344_9", (Object) Color.rgb(214, 165, 255));
        putValue("344_10", (Object) Color.rgb(140, 190, 255));
        putValue("344_11", (Object) Color.rgb(255, 210, 235));
        putValue("344_12", (Object) Color.rgb(140, 245, 200));
        putValue("344_13", (Object) Color.rgb(190, 200, 255));
        putValue("344_14", (Object) Color.rgb(255, 196, 110));
        putValue("344_15", (Object) Color.rgb(170, 235, 255));
        putValue("344_16", (Object) Color.rgb(255, 170, 120));
        putValue("344_17", (Object) Color.rgb(120, 235, 230));
        putValue("344_18", (Object) Color.rgb(255, 148, 210));
        putValue("344_19", (Object) Color.rgb(245, 245, 180));
        putValue("364", (Object) Color.rgb(224, 224, 224));
        putValue("365", (Object) Color.rgb(232, 128, 120));
        putValue("366", (Object) Color.rgb(128, 128, 255));
        putValue("367", (Object) Color.rgb(255, 128, 128));
        putValue("371", (Object) (-1));
        putValue("372", (Object) Color.rgb(50, 50, 50));
        putValue("373", (Object) (-16777216));
        putValue("374", (Object) (-1));
        putValue("375", (Object) Color.rgb(209, 214, 255));
        putValue("376", (Object) Color.rgb(121, 149, 198));
        putValue("377", (Object) Color.rgb(246, 253, 255));
        putValue("378", (Object) Color.rgb(41, 54, 63));
        putValue("379", (Object) Color.rgb(43, 57, 165));
        putValue("380", (Object) Color.rgb(96, 165, 204));
    }


}
