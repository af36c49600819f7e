package android.core;

import android.content.Context;
import android.content.SharedPreferences;

import cz.syredex.utils.NumberDisplayMode;

import lornerix.AngleUnit;
import lornerix.AppContext;
import lornerix.ThemeRegistry;

/**
 * The calculator's settings common to both engines, kept in SharedPreferences.
 * A profile is a theme, named by its id.
 */
public class CalculatorSettings {
    public static final String DEFAULT_PROFILE_ID = ThemeRegistry.getDefaultTheme().getName();

    private static final String PREFS = "calculator_settings";

    private static CalculatorSettings instance;

    private final SharedPreferences prefs;
    private final FormatSettings formatSettings;

    public static synchronized CalculatorSettings getInstance() {
        if (instance == null) instance = new CalculatorSettings(AppContext.getContext());
        return instance;
    }

    private CalculatorSettings(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        formatSettings = new FormatSettings(
                NumberDisplayMode.valueOf(prefs.getString("displayMode", NumberDisplayMode.NORM.name())),
                prefs.getInt("digits", -1));
    }

    public boolean isRestoreEnabled() {
        return prefs.getBoolean("restoreEnabled", true);
    }

    public FormatSettings getFormatSettings() {
        return formatSettings;
    }

    public String getProfileId() {
        return prefs.getString("profileId", DEFAULT_PROFILE_ID);
    }

    public void setProfileId(String profileId) {
        prefs.edit().putString("profileId", profileId).apply();
    }

    public int getPrecision() {
        return prefs.getInt("precision", 15);
    }

    public char getDecimalSeparator() {
        return prefs.getString("decimalSeparator", ".").charAt(0);
    }

    public boolean getDigitGrouping() {
        return prefs.getBoolean("digitGrouping", true);
    }

    public AngleUnit getAngleUnit() {
        return AngleUnit.valueOf(prefs.getString("angleUnit", AngleUnit.DEG.name()));
    }

    public String getKeyboardLayout() {
        return prefs.getString("keyboardLayout", "");
    }

    public boolean getHapticFeedback() {
        return prefs.getBoolean("hapticFeedback", true);
    }

    public boolean isExtended() {
        return prefs.getBoolean("extended", false);
    }
}
