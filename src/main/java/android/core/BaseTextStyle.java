/*
 * Sets up a text style on top of ShapeRenderer. The constructor calls initDefaults and then stores
 * Integer, HintKeys, int and float entries through putValue. Density and font scale are not
 * stored: each getter asks the shared DensityScaler for a factor under ColorScheme.DEFAULT.
 */
package android.core;

public abstract class BaseTextStyle extends ShapeRenderer {
    public BaseTextStyle(String text, String defaultFontTypeface) {
        super(text, defaultFontTypeface, null, -1, -1, false, true);

        initDefaults();

        putValue("",
                Integer.valueOf(0)
        );

        putValue("",
                Integer.valueOf(0)
        );

        putValue("",
                Integer.valueOf(0)
        );

        // Decoded once. Every HintKeys built below shares this value and differs only in its two
        // numeric arguments.
        String decoded = KeyDecoder.decode(
                ""
        );

        // The same instance is registered under both keys.
        HintKeys largeHint = new HintKeys( decoded, 0, 18.0f);

        putValue("", largeHint
        );

        putValue("", largeHint
        );

        putValue("", new HintKeys( decoded, 0, 14.0f)
        );

        putValue("", new HintKeys( decoded, 0, 14.0f)
        );

        putValue("", new HintKeys( decoded, 0, 14.0f)
        );

        putValue("", new HintKeys( decoded, 0, 8.0f)
        );

        putValue("", new HintKeys( decoded, 0,15.0f)
        );

        // This is the only entry whose second HintKeys argument is 2 rather than 0.
        putValue("", new HintKeys( decoded, 2,15.0f)
        );

        putValue("",
                15
        );

        putValue("",10f
        );

    }

    @Override
    public float getDensity() {
        // Not cached, so each call sees the scaler's current value. Density uses the Y factor,
        // while getFontScale uses the plain one.
        DensityScaler densityScaler = DensityScaler.instance;

        return densityScaler.getScaleFactorY(ColorScheme.DEFAULT);
    }

    @Override
    public float getFontScale() {
        DensityScaler densityScaler = DensityScaler.instance;

        return densityScaler.getScaleFactor(ColorScheme.DEFAULT);
    }
}
