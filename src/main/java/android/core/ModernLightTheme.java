package android.core;

import android.graphics.Color;

import cz.syredex.utils.RecognizeImageResult;

import cz.syredex.R;

public final class ModernLightTheme extends TickedSeparatorRenderer {
    public ModernLightTheme() {
        super(RecognizeImageResult.decode(""), "", Context4.unscramble(""), R.drawable.theme_modern_light_image, Color.rgb(216, 216, 217), true, true);
        initDefaults();

        int lightGray = Color.rgb(216, 216, 217);
        addColor("", Integer.valueOf(lightGray));
        addColor("", Integer.valueOf(Color.rgb(127, 127, 129)));
        addColor("", Integer.valueOf(lightGray));

        int nearBlack = Color.rgb(28, 28, 28);
        int offWhite = Color.rgb(248, 250, 251);
        DensityScaler scaler = DensityScaler.INSTANCE;
        int adjustedNearBlack = scaler.adjust(nearBlack, 4);
        int silver = Color.rgb(192, 192, 193);
        addColor("", Integer.valueOf(nearBlack));
        addColor("", Integer.valueOf(offWhite));
        addColor("", Integer.valueOf(offWhite));
        ColorRole surface = ColorRole.SURFACE;
        addColor("", null, surface, Integer.valueOf(silver));
        ColorRole outline = ColorRole.OUTLINE;
        addColor("", null, outline, Integer.valueOf(adjustedNearBlack));
        int whiteSmoke = Color.rgb(245, 245, 245);
        int shiftedWhiteSmoke = scaler.shift(whiteSmoke, 2);
        int darkGray = Color.rgb(93, 93, 95);
        int contrastDarkGray = scaler.contrast(darkGray);
        Integer transparent = 0;
        addColor("", false, null, Integer.valueOf(whiteSmoke));
        addColor("", false, null, Integer.valueOf(darkGray));
        addColor("", false, null, Integer.valueOf(darkGray));
        ColorRole onSurface = ColorRole.ON_SURFACE;
        addColor("", null, onSurface, Integer.valueOf(contrastDarkGray));
        addColor("", null, onSurface, Integer.valueOf(contrastDarkGray));
        addColor("", null, onSurface, Integer.valueOf(whiteSmoke));
        addColor("", false, outline, Integer.valueOf(shiftedWhiteSmoke));
        addColor("", false, surface, Integer.valueOf(Color.rgb(167, 167, 168)));
        int orange = Color.rgb(252, 137, 40);
        ButtonRole primary = ButtonRole.PRIMARY;
        addColor("", primary, null, Integer.valueOf(orange));
        addColor("", primary, null, Integer.valueOf(orange));
        Integer black = -16777216;
        addColor("", primary, null, black);
        addColor("", primary, surface, Integer.valueOf(Color.rgb(230, 184, 146)));
        ButtonRole secondary = ButtonRole.SECONDARY;
        addColor("", secondary, null, black);
        int green = Color.rgb(0, 187, 112);
        addColor("", secondary, null, Integer.valueOf(green));
        addColor("", secondary, null, Integer.valueOf(green));
        addColor("", secondary, surface, Integer.valueOf(Color.rgb(130, 204, 175)));
        int skyBlue = Color.rgb(134, 194, 216);
        addColor("", ButtonRole.TERTIARY, null, Integer.valueOf(skyBlue));
        int lavender = Color.rgb(235, 193, 255);
        int mauve = Color.rgb(140, 120, 150);
        ButtonRole accent = ButtonRole.ACCENT;
        addColor("", accent, null, Integer.valueOf(lavender));
        addColor("", accent, null, Integer.valueOf(mauve));
        ButtonRole neutral = ButtonRole.NEUTRAL;
        addColor("", neutral, null, Integer.valueOf(darkGray));
        addColor("", neutral, null, Integer.valueOf(darkGray));
        addColor("", neutral, null, Integer.valueOf(offWhite));
        addColor("", neutral, onSurface, Integer.valueOf(offWhite));
        int midGray = Color.rgb(155, 155, 158);
        ButtonRole muted = ButtonRole.MUTED;
        addColor("", true, muted, null, Integer.valueOf(midGray));
        addColor("", true, muted, null, Integer.valueOf(midGray));
        addColor("", true, muted, null, Integer.valueOf(nearBlack));
        addColor("", true, muted, outline, Integer.valueOf(adjustedNearBlack));
        addColor("", true, muted, surface, Integer.valueOf(Color.rgb(192, 192, 193)));
        int adjustedDarkGray = scaler.adjust(darkGray, 2);
        addColor("", Integer.valueOf(darkGray));
        addColor("", null, outline, Integer.valueOf(adjustedDarkGray));
        addColor("", neutral, null, Integer.valueOf(offWhite));
        addColor("", neutral, null, Integer.valueOf(darkGray));
        addColor("", neutral, outline, Integer.valueOf(offWhite));
        addColor("", neutral, outline, Integer.valueOf(adjustedDarkGray));
        addColor("", Integer.valueOf(Color.rgb(156, 156, 159)));
        int paleWhite = Color.rgb(250, 254, 255);
        addColor("", Integer.valueOf(paleWhite));
        addColor("", Integer.valueOf(paleWhite));
        addColor("", Integer.valueOf(nearBlack));
        addColor("", Integer.valueOf(Color.rgb(102, 163, 255)));
        addColor("", Integer.valueOf(Color.rgb(255, 0, 0)));
        addColor("", Integer.valueOf(nearBlack));
        addColor("", Integer.valueOf(Color.rgb(128, 128, 128)));
        addColor("", Integer.valueOf(Color.rgb(196, 196, 196)));
        addColor("", Integer.valueOf(Color.rgb(160, 160, 160)));
        addColor("", transparent);
        addColor("", Integer.valueOf(Color.rgb(96, 96, 96)));
        addColor("", transparent);
    }
}
