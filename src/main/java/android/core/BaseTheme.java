/*
 * Abstract theme base that passes its five constructor arguments to ShapeRenderer with two fixed
 * boolean flags, then writes a block of default entries through putValue and put. Java runs this
 * constructor before any subclass constructor body, so entries a subclass writes always come after
 * these defaults. Density and font scale both come from DensityScaler's factors for the WIDGET
 * color scheme.
 */
package android.core;

public abstract class BaseTheme extends ShapeRenderer {
    public BaseTheme(String str, String label, String arg, int baseStyle, int paletteIdx) {
        super(str, label, arg, baseStyle, paletteIdx, false, true);
        // initDefaults runs before any entry is written here, so each explicit value below is
        // written after whatever it sets.
        initDefaults();
        putValue("", 1);
        putValue("", 4);
        putValue("", 0);
        putValue("", 4);
        putValue("", 4);
        putValue("", 1);
        putValue("", 1);
        putValue("", Float.valueOf(1.1f));
        putValue("", 55);
        // Unlike putValue, put also takes a DisplayMode; here the SECONDARY entry gets 59, next to
        // the plain putValue of 55 on the line above.
        put("", DisplayMode.SECONDARY, 59);
        putValue("", 35);
        put("", DisplayMode.SECONDARY, 33);
        putValue("", 6);
        putValue("", (Object) 5);
        putValue("", (Object) 0);
        put("", DisplayMode.PRIMARY, (Object) 5);
        put("", DisplayMode.SECONDARY, (Object) 5);
        putValue("", 18);
        putValue("", 46);
        put("", DisplayMode.SECONDARY, 47);
        putValue("", 24);
        put("", DisplayMode.SECONDARY, 26);
        putValue("", 4);
        putValue("", (Object) 0);
        put("", DisplayMode.PRIMARY, (Object) 4);
        put("", DisplayMode.SECONDARY, (Object) 4);
        putValue("", 12);
        put("", DisplayMode.SECONDARY, 11);
        putValue("", 18);
        putValue("", 12);
        putValue("", 7);
        putValue("", (Object) 5);
        putValue("", 2);
        putValue("", 8);
        putValue("", (Object) 4);
        String labelKey = XorCodec.decode("");
        // One Token instance is shared by the next two entries, while each later entry gets its
        // own Token. All of them use the same decoded label key and differ only in the second and
        // third arguments.
        Token token = new Token(labelKey, 0, 18.0f);
        putValue("", token);
        putValue("", token);
        putValue("", new Token(labelKey, 0, 14.0f));
        putValue("", new Token(labelKey, 0, 14.0f));
        putValue("", new Token(labelKey, 0, 14.0f));
        putValue("", new Token(labelKey, 0, 8.0f));
        putValue("", new Token(labelKey, 0, 15.0f));
        putValue("", new Token(labelKey, 2, 15.0f));
        putValue("", 15);
        putValue("", Float.valueOf(10.0f));
        putValue("", -1);
    }

    /**
     * Uses the vertical factor, getScaleFactorY, for WIDGET, whereas getFontScale uses
     * getScaleFactor.
     */
    @Override
    public float getDensity() {
        return DensityScaler.instance.getScaleFactorY(ColorScheme.WIDGET);
    }

    @Override
    public float getFontScale() {
        return DensityScaler.instance.getScaleFactor(ColorScheme.WIDGET);
    }

}
