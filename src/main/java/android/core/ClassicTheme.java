/*
 * Builds the classic theme's settings table inside its constructor. The superclass first gets
 * three decoded values, a drawable, the base grey and two flags. Then initDefaults runs and a long
 * run of entries follows. putValue writes an entry with no scope. The four-argument put narrows an
 * entry to a button role, a color role or both. The three-argument put narrows it to one display
 * mode. Several values are computed once into locals and reused, so editing one local changes
 * every entry that reads it.
 */
package android.core;

import android.graphics.Color;

import cz.syredex.R;

public final class ClassicTheme extends ShapeRenderer {

    public ClassicTheme() {
        super(RawBytes.decode(""), Chime.decode(""), RawBytes.decode(""), R.drawable.theme_classic_image,
                Color.rgb(80, 80, 80), true, true);
        // initDefaults runs before any entry in this constructor is written, so all the entries
        // below are written after it.
        initDefaults();
        Integer classicMinGroupSize = 4;
        putValue("", classicMinGroupSize);
        // Color.rgb packs an opaque ARGB int, so rgb(80, 80, 80) is 0xFF505050; the two entries
        // below and the one passed through scaler.avoidBlackColor all read this local, so changing
        // it moves all three together.
        int classicBaseColor = Color.rgb(80, 80, 80);
        // Colors.
        putValue("", Integer.valueOf(classicBaseColor));
        putValue("", Integer.valueOf(classicBaseColor));
        DensityScaler scaler = DensityScaler.instance;
        putValue("", Integer.valueOf(scaler.avoidBlackColor(classicBaseColor)));
        Integer classicGridWidth = 1;
        putValue("", classicGridWidth);
        putValue("", classicGridWidth);
        int classicButtonTextColor = Color.rgb(24, 24, 24);
        // -1 is 0xFFFFFFFF, opaque white in Android's ARGB int form; this one boxed value is
        // reused for every white entry below.
        Integer white = -1;
        putValue("", white);
        putValue("", Integer.valueOf(classicButtonTextColor));
        // From here, entries scoped by a ColorRole pass null as the button role, so they apply to
        // that color role for any button.
        ColorRole background = ColorRole.BACKGROUND;
        put("", null, background, white);
        int midGrey = Color.rgb(128, 128, 128);
        put("", null, background, Integer.valueOf(midGrey));
        put("", null, background, Integer.valueOf(scaler.darkenColor(midGrey)));
        ColorRole text = ColorRole.TEXT;
        put("", null, text, white);
        put("", null, text, Integer.valueOf(Color.rgb(128, 128, 128)));
        ColorRole border = ColorRole.BORDER;
        put("", null, border, Integer.valueOf(Color.rgb(128, 128, 128)));
        int classicAccentBehaviorFlag = Color.rgb(20, 20, 20);
        int classicOldBehaviorMarker = Color.rgb(23, 23, 23);
        putValue("", Integer.valueOf(classicAccentBehaviorFlag));
        putValue("", Integer.valueOf(classicAccentBehaviorFlag));
        putValue("", Integer.valueOf(Color.rgb(140, 140, 140)));
        putValue("", Integer.valueOf(classicOldBehaviorMarker));
        put("", null, background, Integer.valueOf(Color.rgb(96, 96, 96)));
        // 0 as an ARGB int is fully transparent; the same boxed zero is also reused further down
        // for size entries.
        Integer zero = 0;
        put("", null, background, zero);
        // Per button category overrides.
        int classicPrimaryAccent = Color.rgb(240, 100, 100);
        ButtonRole primary = ButtonRole.PRIMARY;
        put("", primary, null, Integer.valueOf(classicPrimaryAccent));
        put("", primary, null, Integer.valueOf(scaler.lighten(classicPrimaryAccent, 2)));
        // -16777216 is 0xFF000000, opaque black.
        Integer black = -16777216;
        put("", primary, null, black);
        put("", primary, null, white);
        put("", primary, null, Integer.valueOf(scaler.shade(classicPrimaryAccent, 4)));
        ButtonRole secondary = ButtonRole.SECONDARY;
        put("", secondary, null, black);
        int classicSecondaryAccent = Color.rgb(248, 194, 94);
        put("", secondary, null, Integer.valueOf(classicSecondaryAccent));
        put("", secondary, null, white);
        put("", secondary, null, Integer.valueOf(scaler.shade(classicSecondaryAccent, 4)));
        int classicTertiaryColor = Color.rgb(143, 192, 209);
        put("", ButtonRole.TERTIARY, null, Integer.valueOf(classicTertiaryColor));
        int classicTertiaryAccent = Color.rgb(238, 204, 255);
        ButtonRole accent = ButtonRole.ACCENT;
        put("", accent, null, Integer.valueOf(classicTertiaryAccent));
        put("", accent, null, Integer.valueOf(classicTertiaryAccent));
        ButtonRole push = ButtonRole.PUSH;
        put("", push, null, Integer.valueOf(classicSecondaryAccent));
        // This is the only entry here that carries both a button role and a color role.
        put("", push, background, Integer.valueOf(classicSecondaryAccent));
        // Sizes, with overrides per screen mode.
        putValue("", Float.valueOf(1.0F));
        putValue("", Integer.valueOf(55));
        DisplayMode landscape = DisplayMode.LANDSCAPE;
        put("", landscape, Integer.valueOf(59));
        putValue("", Integer.valueOf(35));
        put("", landscape, Integer.valueOf(33));
        putValue("", zero);
        Integer five = 5;
        putValue("", five);
        putValue("", zero);
        DisplayMode compact = DisplayMode.COMPACT;
        put("", compact, five);
        put("", landscape, five);
        putValue("", Integer.valueOf(18));
        putValue("", Integer.valueOf(46));
        put("", landscape, Integer.valueOf(47));
        putValue("", Integer.valueOf(24));
        put("", landscape, Integer.valueOf(26));
        putValue("", classicMinGroupSize);
        putValue("", zero);
        put("", compact, classicMinGroupSize);
        put("", landscape, classicMinGroupSize);
        putValue("", Integer.valueOf(12));
        put("", landscape, Integer.valueOf(11));
        // Darkened once and reused for two border entries, one with no button role and one for
        // PUSH, so both always match.
        int darkenedSecondary = scaler.darkenColor(classicSecondaryAccent);
        putValue("", Integer.valueOf(classicSecondaryAccent));
        put("", null, border, Integer.valueOf(darkenedSecondary));
        putValue("", Integer.valueOf(18));
        putValue("", Integer.valueOf(12));
        put("", push, null, Integer.valueOf(classicButtonTextColor));
        put("", push, null, Integer.valueOf(classicSecondaryAccent));
        put("", push, border, Integer.valueOf(classicButtonTextColor));
        put("", push, border, Integer.valueOf(darkenedSecondary));
        putValue("", Integer.valueOf(Color.rgb(196, 196, 196)));
        putValue("", Integer.valueOf(7));
        putValue("", five);
        putValue("", Integer.valueOf(2));
        putValue("", Integer.valueOf(Color.rgb(220, 245, 220)));
        putValue("", Integer.valueOf(Color.rgb(200, 225, 200)));
        // The default size and step are read from ColorPalette.Companion while the constructor
        // runs, so these entries hold whatever it returns at that moment.
        Limits limits = ColorPalette.Companion;
        putValue("", Integer.valueOf(limits.getDefaultSize()));
        putValue("", Integer.valueOf(limits.getStepSize()));
        putValue("", black);
        putValue("", Integer.valueOf(Color.rgb(102, 130, 255)));
        putValue("", Integer.valueOf(Color.rgb(255, 0, 0)));
        putValue("", black);
        putValue("", Integer.valueOf(Color.rgb(128, 128, 128)));
        putValue("", Integer.valueOf(Color.rgb(196, 196, 196)));
        putValue("", Integer.valueOf(Color.rgb(148, 148, 148)));
        putValue("", Integer.valueOf(Color.rgb(160, 160, 160)));
        putValue("", zero);
        putValue("", Integer.valueOf(Color.rgb(96, 96, 96)));
        putValue("", zero);
        putValue("", Integer.valueOf(Color.rgb(0, 0, 128)));
    }

}
