package android.core;

import lornerix.ScreenLayout;

/**
 * Which screen orientations a screen layout of the BASIC calculator can be shown in. PORTRAIT and
 * LANDSCAPE follow the device rotation (the view switches between them); POCKET is laid out for
 * an upright screen only and EXPANDED for a wide one only.
 */
public enum OrientationPolicy {
    PORTRAIT_ONLY(true, false),
    LANDSCAPE_ONLY(false, true),
    BOTH(true, true);

    private final boolean portrait;
    private final boolean landscape;

    OrientationPolicy(boolean portrait, boolean landscape) {
        this.portrait = portrait;
        this.landscape = landscape;
    }

    public boolean supportsPortrait() {
        return portrait;
    }

    public boolean supportsLandscape() {
        return landscape;
    }

    public static OrientationPolicy forMode(ScreenLayout layout) {
        switch (layout) {
            case POCKET: return PORTRAIT_ONLY;
            case EXPANDED: return LANDSCAPE_ONLY;
            default: return BOTH;
        }
    }
}
