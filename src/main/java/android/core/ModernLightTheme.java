/*
 * Builds a light theme by passing a name, a drawable and a base colour to its renderer superclass,
 * loading its defaults, then registering colours one after another. Plain entries go through
 * putValue; entries tied to a button role, a colour role or a boolean flag go through the put
 * overloads, with null standing for a role not given. Several colours are derived from base ones
 * through DensityScaler before they are stored.
 */
package android.core;

import android.graphics.Color;

import cz.syredex.utils.RecognizeImageResult;

import cz.syredex.R;

public final class ModernLightTheme extends TickedSeparatorRenderer {
    public ModernLightTheme() {
        // The base colour rgb(216, 216, 217) is opaque 0xFFD8D8D9, because Color.rgb always sets
        // alpha to 255.
        super(RecognizeImageResult.decode(""), "", Context4.unscramble(""), R.drawable.theme_modern_light_image, Color.rgb(216, 216, 217), true, true);
        // Called before any entry below is registered, so the entries come after whatever defaults
        // it sets.
        initDefaults();

        // Kept in one variable so the two entries that use it stay identical.
        int lightGray = Color.rgb(216, 216, 217);
        putValue("", Integer.valueOf(lightGray));
        putValue("", Integer.valueOf(Color.rgb(127, 127, 129)));
        putValue("", Integer.valueOf(lightGray));

        int nearBlack = Color.rgb(28, 28, 28);
        int offWhite = Color.rgb(248, 250, 251);
        DensityScaler scaler = DensityScaler.INSTANCE;
        // Derived from nearBlack with argument 4, and reused for both the plain outline entry and
        // the MUTED outline entry.
        int adjustedNearBlack = scaler.adjust(nearBlack, 4);
        int silver = Color.rgb(192, 192, 193);
        putValue("", Integer.valueOf(nearBlack));
        putValue("", Integer.valueOf(offWhite));
        putValue("", Integer.valueOf(offWhite));
        ColorRole surface = ColorRole.SURFACE;
        put("", null, surface, Integer.valueOf(silver));
        ColorRole outline = ColorRole.OUTLINE;
        put("", null, outline, Integer.valueOf(adjustedNearBlack));
        int whiteSmoke = Color.rgb(245, 245, 245);
        // Derived from whiteSmoke with argument 2 and used only for the outline entry flagged
        // false.
        int shiftedWhiteSmoke = scaler.shift(whiteSmoke, 2);
        int darkGray = Color.rgb(93, 93, 95);
        // Derived from darkGray and used for the ON_SURFACE entries.
        int contrastDarkGray = scaler.contrast(darkGray);
        // A colour int of 0 has alpha 0, so the entries given this value are fully transparent.
        Integer transparent = 0;
        put("", false, null, Integer.valueOf(whiteSmoke));
        put("", false, null, Integer.valueOf(darkGray));
        put("", false, null, Integer.valueOf(darkGray));
        ColorRole onSurface = ColorRole.ON_SURFACE;
        put("", null, onSurface, Integer.valueOf(contrastDarkGray));
        put("", null, onSurface, Integer.valueOf(contrastDarkGray));
        put("", null, onSurface, Integer.valueOf(whiteSmoke));
        put("", false, outline, Integer.valueOf(shiftedWhiteSmoke));
        put("", false, surface, Integer.valueOf(Color.rgb(167, 167, 168)));
        int orange = Color.rgb(252, 137, 40);
        ButtonRole primary = ButtonRole.PRIMARY;
        put("", primary, null, Integer.valueOf(orange));
        put("", primary, null, Integer.valueOf(orange));
        // -16777216 is 0xFF000000, opaque black, shared by a PRIMARY and a SECONDARY entry.
        Integer black = -16777216;
        put("", primary, null, black);
        // Each button role gets its own surface colour; PRIMARY's is a lighter tone near its
        // orange.
        put("", primary, surface, Integer.valueOf(Color.rgb(230, 184, 146)));
        ButtonRole secondary = ButtonRole.SECONDARY;
        put("", secondary, null, black);
        int green = Color.rgb(0, 187, 112);
        put("", secondary, null, Integer.valueOf(green));
        put("", secondary, null, Integer.valueOf(green));
        put("", secondary, surface, Integer.valueOf(Color.rgb(130, 204, 175)));
        int skyBlue = Color.rgb(134, 194, 216);
        put("", ButtonRole.TERTIARY, null, Integer.valueOf(skyBlue));
        int lavender = Color.rgb(235, 193, 255);
        int mauve = Color.rgb(140, 120, 150);
        ButtonRole accent = ButtonRole.ACCENT;
        put("", accent, null, Integer.valueOf(lavender));
        put("", accent, null, Integer.valueOf(mauve));
        ButtonRole neutral = ButtonRole.NEUTRAL;
        put("", neutral, null, Integer.valueOf(darkGray));
        put("", neutral, null, Integer.valueOf(darkGray));
        put("", neutral, null, Integer.valueOf(offWhite));
        put("", neutral, onSurface, Integer.valueOf(offWhite));
        int midGray = Color.rgb(155, 155, 158);
        ButtonRole muted = ButtonRole.MUTED;
        // These calls use the five-argument overload, with a leading true before the MUTED role.
        put("", true, muted, null, Integer.valueOf(midGray));
        put("", true, muted, null, Integer.valueOf(midGray));
        put("", true, muted, null, Integer.valueOf(nearBlack));
        put("", true, muted, outline, Integer.valueOf(adjustedNearBlack));
        put("", true, muted, surface, Integer.valueOf(Color.rgb(192, 192, 193)));
        // Derived from darkGray with argument 2 and used only for the outline entries that follow.
        int adjustedDarkGray = scaler.adjust(darkGray, 2);
        putValue("", Integer.valueOf(darkGray));
        put("", null, outline, Integer.valueOf(adjustedDarkGray));
        put("", neutral, null, Integer.valueOf(offWhite));
        put("", neutral, null, Integer.valueOf(darkGray));
        put("", neutral, outline, Integer.valueOf(offWhite));
        put("", neutral, outline, Integer.valueOf(adjustedDarkGray));
        putValue("", Integer.valueOf(Color.rgb(156, 156, 159)));
        int paleWhite = Color.rgb(250, 254, 255);
        putValue("", Integer.valueOf(paleWhite));
        putValue("", Integer.valueOf(paleWhite));
        putValue("", Integer.valueOf(nearBlack));
        putValue("", Integer.valueOf(Color.rgb(102, 163, 255)));
        // Opaque pure red.
        putValue("", Integer.valueOf(Color.rgb(255, 0, 0)));
        putValue("", Integer.valueOf(nearBlack));
        putValue("", Integer.valueOf(Color.rgb(128, 128, 128)));
        putValue("", Integer.valueOf(Color.rgb(196, 196, 196)));
        putValue("", Integer.valueOf(Color.rgb(160, 160, 160)));
        // Transparent again, registered twice with an opaque grey between them.
        putValue("", transparent);
        putValue("", Integer.valueOf(Color.rgb(96, 96, 96)));
        putValue("", transparent);
    }
}
