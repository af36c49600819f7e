package android.core;

import android.graphics.Color;

import cz.syredex.R;

public final class ClassicTheme extends ShapeRenderer {

    public ClassicTheme() {
        super(RawBytes.decode(""), Chime.decode(""), RawBytes.decode(""), R.drawable.theme_classic_image,
                Color.rgb(80, 80, 80), true, true);
        resetDefaults();
        Integer classicMinGroupSize = 4;
        setProperty("", classicMinGroupSize);
        int classicBaseColor = Color.rgb(80, 80, 80);
        // Colors.
        setProperty("", Integer.valueOf(classicBaseColor));
        setProperty("", Integer.valueOf(classicBaseColor));
        DensityScaler scaler = DensityScaler.instance;
        setProperty("", Integer.valueOf(scaler.avoidBlackColor(classicBaseColor)));
        Integer classicGridWidth = 1;
        setProperty("", classicGridWidth);
        setProperty("", classicGridWidth);
        int classicButtonTextColor = Color.rgb(24, 24, 24);
        Integer white = -1;
        setProperty("", white);
        setProperty("", Integer.valueOf(classicButtonTextColor));
        ColorRole background = ColorRole.BACKGROUND;
        setStyledProperty("", null, background, white);
        int midGrey = Color.rgb(128, 128, 128);
        setStyledProperty("", null, background, Integer.valueOf(midGrey));
        setStyledProperty("", null, background, Integer.valueOf(scaler.darkenColor(midGrey)));
        ColorRole text = ColorRole.TEXT;
        setStyledProperty("", null, text, white);
        setStyledProperty("", null, text, Integer.valueOf(Color.rgb(128, 128, 128)));
        ColorRole border = ColorRole.BORDER;
        setStyledProperty("", null, border, Integer.valueOf(Color.rgb(128, 128, 128)));
        int classicAccentBehaviorFlag = Color.rgb(20, 20, 20);
        int classicOldBehaviorMarker = Color.rgb(23, 23, 23);
        setProperty("", Integer.valueOf(classicAccentBehaviorFlag));
        setProperty("", Integer.valueOf(classicAccentBehaviorFlag));
        setProperty("", Integer.valueOf(Color.rgb(140, 140, 140)));
        setProperty("", Integer.valueOf(classicOldBehaviorMarker));
        setStyledProperty("", null, background, Integer.valueOf(Color.rgb(96, 96, 96)));
        Integer zero = 0;
        setStyledProperty("", null, background, zero);
        // Per button category overrides.
        int classicPrimaryAccent = Color.rgb(240, 100, 100);
        ButtonCategory primary = ButtonCategory.PRIMARY;
        setStyledProperty("", primary, null, Integer.valueOf(classicPrimaryAccent));
        setStyledProperty("", primary, null, Integer.valueOf(scaler.lighten(classicPrimaryAccent, 2)));
        Integer black = -16777216;
        setStyledProperty("", primary, null, black);
        setStyledProperty("", primary, null, white);
        setStyledProperty("", primary, null, Integer.valueOf(scaler.shade(classicPrimaryAccent, 4)));
        ButtonCategory secondary = ButtonCategory.SECONDARY;
        setStyledProperty("", secondary, null, black);
        int classicSecondaryAccent = Color.rgb(248, 194, 94);
        setStyledProperty("", secondary, null, Integer.valueOf(classicSecondaryAccent));
        setStyledProperty("", secondary, null, white);
        setStyledProperty("", secondary, null, Integer.valueOf(scaler.shade(classicSecondaryAccent, 4)));
        int classicTertiaryColor = Color.rgb(143, 192, 209);
        setStyledProperty("", ButtonCategory.TERTIARY, null, Integer.valueOf(classicTertiaryColor));
        int classicTertiaryAccent = Color.rgb(238, 204, 255);
        ButtonCategory accent = ButtonCategory.ACCENT;
        setStyledProperty("", accent, null, Integer.valueOf(classicTertiaryAccent));
        setStyledProperty("", accent, null, Integer.valueOf(classicTertiaryAccent));
        ButtonCategory push = ButtonCategory.PUSH;
        setStyledProperty("", push, null, Integer.valueOf(classicSecondaryAccent));
        setStyledProperty("", push, background, Integer.valueOf(classicSecondaryAccent));
        // Sizes, with overrides per screen mode.
        setProperty("", Float.valueOf(1.0F));
        setProperty("", Integer.valueOf(55));
        ScreenMode landscape = ScreenMode.LANDSCAPE;
        setLayoutProperty("", landscape, Integer.valueOf(59));
        setProperty("", Integer.valueOf(35));
        setLayoutProperty("", landscape, Integer.valueOf(33));
        setProperty("", zero);
        Integer five = 5;
        setProperty("", five);
        setProperty("", zero);
        ScreenMode compact = ScreenMode.COMPACT;
        setLayoutProperty("", compact, five);
        setLayoutProperty("", landscape, five);
        setProperty("", Integer.valueOf(18));
        setProperty("", Integer.valueOf(46));
        setLayoutProperty("", landscape, Integer.valueOf(47));
        setProperty("", Integer.valueOf(24));
        setLayoutProperty("", landscape, Integer.valueOf(26));
        setProperty("", classicMinGroupSize);
        setProperty("", zero);
        setLayoutProperty("", compact, classicMinGroupSize);
        setLayoutProperty("", landscape, classicMinGroupSize);
        setProperty("", Integer.valueOf(12));
        setLayoutProperty("", landscape, Integer.valueOf(11));
        int darkenedSecondary = scaler.darkenColor(classicSecondaryAccent);
        setProperty("", Integer.valueOf(classicSecondaryAccent));
        setStyledProperty("", null, border, Integer.valueOf(darkenedSecondary));
        setProperty("", Integer.valueOf(18));
        setProperty("", Integer.valueOf(12));
        setStyledProperty("", push, null, Integer.valueOf(classicButtonTextColor));
        setStyledProperty("", push, null, Integer.valueOf(classicSecondaryAccent));
        setStyledProperty("", push, border, Integer.valueOf(classicButtonTextColor));
        setStyledProperty("", push, border, Integer.valueOf(darkenedSecondary));
        setProperty("", Integer.valueOf(Color.rgb(196, 196, 196)));
        setProperty("", Integer.valueOf(7));
        setProperty("", five);
        setProperty("", Integer.valueOf(2));
        setProperty("", Integer.valueOf(Color.rgb(220, 245, 220)));
        setProperty("", Integer.valueOf(Color.rgb(200, 225, 200)));
        Limits limits = ColorPalette.Companion;
        setProperty("", Integer.valueOf(limits.getDefaultSize()));
        setProperty("", Integer.valueOf(limits.getStepSize()));
        setProperty("", black);
        setProperty("", Integer.valueOf(Color.rgb(102, 130, 255)));
        setProperty("", Integer.valueOf(Color.rgb(255, 0, 0)));
        setProperty("", black);
        setProperty("", Integer.valueOf(Color.rgb(128, 128, 128)));
        setProperty("", Integer.valueOf(Color.rgb(196, 196, 196)));
        setProperty("", Integer.valueOf(Color.rgb(148, 148, 148)));
        setProperty("", Integer.valueOf(Color.rgb(160, 160, 160)));
        setProperty("", zero);
        setProperty("", Integer.valueOf(Color.rgb(96, 96, 96)));
        setProperty("", zero);
        setProperty("", Integer.valueOf(Color.rgb(0, 0, 128)));
    }

}
