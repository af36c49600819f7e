package android.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import lornerix.AppContext;

/**
 * The ADVANCED calculator's settings and session state, kept in SharedPreferences.
 * One holder, which callers reach under several names (instance, settings, session, current,
 * calculatorSettings, sessionState, preferences, getContainer(), getGlobal()); it also keeps the
 * graphs' centre and scale (rectangular and polar) and the display's number format.
 */
public class AppSettings2 {
    private static final String PREFS = "advanced_settings";

    public static final AppSettings2 instance = new AppSettings2();
    public static final AppSettings2 INSTANCE = instance;
    public static final AppSettings2 settings = instance;
    public static final AppSettings2 session = instance;
    public static final AppSettings2 current = instance;
    public static final AppSettings2 calculatorSettings = instance;
    public static final AppSettings2 sessionState = instance;
    public static final AppSettings2 preferences = instance;
    public static final AppSettings2 defaultSettings = instance;
    /** The custom keyboard layouts ([LayoutStore]), as the key editor reaches them through the class. */
    public static final LayoutStore tokens = LayoutStore.instance;

    /** The language the user chose; null for the device's. */
    public Locale locale;

    private SharedPreferences prefs;
    private final Set<Kind> functions = EnumSet.noneOf(Kind.class);
    private static final Set<HintOwner> hintOwners = EnumSet.noneOf(HintOwner.class);
    private final List<String> expressions = new ArrayList<>();
    private Long seed;
    private Integer precisionOverride;
    private Country roundingMode;

    protected AppSettings2() {
    }

    private SharedPreferences prefs() {
        if (prefs == null) {
            prefs = AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String tag = prefs.getString("locale", "");
            locale = tag.isEmpty() ? null : Locale.forLanguageTag(tag);
            String saved = prefs.getString("expressions", "");
            if (!saved.isEmpty()) {
                for (String s : saved.split("\n")) expressions.add(s);
            }
        }
        return prefs;
    }

    private boolean get(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    private void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private void saveExpressions() {
        prefs().edit().putString("expressions", String.join("\n", expressions)).apply();
    }

    public static AppSettings2 getInstance() {
        return instance;
    }

    public static AppSettings2 getSettings() {
        return instance;
    }

    public static AppSettings2 getSession() {
        return instance;
    }

    public static AppSettings2 getCalculatorSettings() {
        return instance;
    }

    public static AppSettings2 getContainer() {
        return instance;
    }

    public static AppSettings2 getGlobal() {
        return instance;
    }

    /** The language the user chose; null for the device's. */
    public static Locale getLocale() {
        instance.prefs();
        return instance.locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
        prefs().edit().putString("locale", locale == null ? "" : locale.toLanguageTag()).apply();
    }

    /** The screen's size class, by which the themes choose sizes. */
    public static DisplayMode getCalcMode() {
        return DisplayMode.valueOf(instance.prefs().getString("calcMode", DisplayMode.NORMAL.name()));
    }

    /** Whether the install is bought: the shell's record of the purchase. */
    public static boolean isPremium() {
        AppSettings app = new AppSettings();
        app.load();
        return app.wasPurchased();
    }

    public static boolean isUnlocked() {
        return isPremium();
    }

    public static boolean isSimpleMode() {
        return instance.get("simpleMode", false);
    }

    public static boolean isActive() {
        return instance.get("implicitMultiplication", true);
    }

    public static boolean isAutoStepEnabled() {
        return instance.get("autoStep", true);
    }

    // the rectangular graph

    public static boolean isGridEnabled() {
        return instance.get("grid", true);
    }

    public static boolean isSnapEnabled() {
        return instance.get("snap", true);
    }

    public static BigDecimal minorXStart() {
        return instance.getMinValue();
    }

    public static BigDecimal minorYStart() {
        return instance.getMaxValue();
    }

    public static void applyScale(BigDecimal x, BigDecimal y) {
        instance.prefs().edit().putString("rectScaleX", x.toString()).putString("rectScaleY", y.toString()).apply();
    }

    public static void setAnchor(double x, double y) {
        instance.prefs().edit().putString("rectCenterX", Double.toString(x)).putString("rectCenterY", Double.toString(y)).apply();
    }

    public static double xTarget() {
        return instance.getXOffset();
    }

    public static double yTarget() {
        return instance.getYOffset();
    }

    public double getXOffset() {
        return Double.parseDouble(prefs().getString("rectCenterX", "0"));
    }

    public double getYOffset() {
        return Double.parseDouble(prefs().getString("rectCenterY", "0"));
    }

    public BigDecimal getMinValue() {
        return new BigDecimal(prefs().getString("rectScaleX", "1"));
    }

    public BigDecimal getMaxValue() {
        return new BigDecimal(prefs().getString("rectScaleY", "1"));
    }

    // the polar graph

    public double getThetaMin() {
        return Double.parseDouble(prefs().getString("polarCenterX", "0"));
    }

    public double getThetaMax() {
        return Double.parseDouble(prefs().getString("polarCenterY", "0"));
    }

    public void setThetaRange(double x, double y) {
        prefs().edit().putString("polarCenterX", Double.toString(x)).putString("polarCenterY", Double.toString(y)).apply();
    }

    public BigDecimal getXDelta() {
        return new BigDecimal(prefs().getString("polarScaleX", "1"));
    }

    public BigDecimal getYDelta() {
        return new BigDecimal(prefs().getString("polarScaleY", "1"));
    }

    public void setDeltas(BigDecimal x, BigDecimal y) {
        prefs().edit().putString("polarScaleX", x.toString()).putString("polarScaleY", y.toString()).apply();
    }

    // the 3D graph (GraphView): the view's rotation and the axes' ranges (what a drag does: getAngleUnit)

    public float getAngleStep() {
        return prefs().getFloat("graphViewAngle", 0f);
    }

    public void setAngleStep(float angle) {
        prefs().edit().putFloat("graphViewAngle", angle).apply();
    }

    public double getXMin() {
        return graphBound("graphXMin", -5);
    }

    public void setXMin(double value) {
        setGraphBound("graphXMin", value);
    }

    public double getXMax() {
        return graphBound("graphXMax", 5);
    }

    public void setXMax(double value) {
        setGraphBound("graphXMax", value);
    }

    public double getYMin() {
        return graphBound("graphYMin", -5);
    }

    public void setYMin(double value) {
        setGraphBound("graphYMin", value);
    }

    public double getYMax() {
        return graphBound("graphYMax", 5);
    }

    public void setYMax(double value) {
        setGraphBound("graphYMax", value);
    }

    public double getTMin() {
        return graphBound("graphZMin", -5);
    }

    public void setTMin(double value) {
        setGraphBound("graphZMin", value);
    }

    public double getTMax() {
        return graphBound("graphZMax", 5);
    }

    public void setTMax(double value) {
        setGraphBound("graphZMax", value);
    }

    private double graphBound(String key, double def) {
        return Double.parseDouble(prefs().getString(key, Double.toString(def)));
    }

    private void setGraphBound(String key, double value) {
        prefs().edit().putString(key, Double.toString(value)).apply();
    }

    /** Whether the graph is the polar one. */
    public boolean isReversed() {
        return get("polar", false);
    }

    /** The x axis's scale type. */
    public boolean isRemembered() {
        return get("xScaleType", false);
    }

    public void setRemembered(boolean value) {
        put("xScaleType", value);
    }

    public boolean isClipped() {
        return get("clipped", false);
    }

    public void setClipped(boolean value) {
        put("clipped", value);
    }

    public boolean isValid() {
        return get("valid", true);
    }

    public void setValid(boolean value) {
        put("valid", value);
    }

    public boolean isDynamic() {
        return get("dynamic", false);
    }

    public void setDynamic(boolean value) {
        put("dynamic", value);
    }

    // number format

    public char getDecimalSeparator() {
        return prefs().getString("decimalSeparator", ".").charAt(0);
    }

    /** The decimal and thousands separators set together (the ADVANCED editor's decimal-comma key swaps them). */
    public void setSeparators(char decimal, char thousands) {
        prefs().edit().putString("decimalSeparator", String.valueOf(decimal))
                .putString("thousandsSeparator", String.valueOf(thousands)).apply();
    }

    public char getThousandsSeparator() {
        return prefs().getString("thousandsSeparator", ",").charAt(0);
    }

    public char getSpaceChar() {
        return prefs().getString("spaceChar", " ").charAt(0);
    }

    public boolean getUseGrouping() {
        return get("useGrouping", true);
    }

    public int getSciDigits() {
        return prefs().getInt("sciDigits", -1);
    }

    public int getMaxDigitsLimit() {
        return prefs().getInt("maxDigitsLimit", -1);
    }

    public int getSelectionStart() {
        return prefs().getInt("selectionStart", -1);
    }

    public boolean getAutoExpand() {
        return get("autoExpand", false);
    }

    public boolean isAutoExpand() {
        return getAutoExpand();
    }

    /** The bracket style Formatter2 spaces operators by (its Orientation's position; AppSettingsForms.getAngleMode). */
    public int getBracketStyle() {
        return prefs().getInt("bracketStyle", 0);
    }

    /** The promotion mode's position in PromoMode (PromoDayChecker); 0, none, until set. */
    public int getPromoMode() {
        return prefs().getInt("promoMode", 0);
    }

    public int getDecimalPrecision() {
        return prefs().getInt("decimalPrecision", 12);
    }

    public int getFixedDigits() {
        return prefs().getInt("fixedDigits", 2);
    }

    public int getHexDigits() {
        return prefs().getInt("hexDigits", 16);
    }

    public int getHexPrecision() {
        return prefs().getInt("hexPrecision", 16);
    }

    public int getRadixDigits() {
        return prefs().getInt("radixDigits", 32);
    }

    public int getFractionDigits() {
        return prefs().getInt("fractionDigits", 6);
    }

    public boolean getSilent() {
        return get("silent", false);
    }

    public int digitsForMode(Ordering mode) {
        return prefs().getInt("digits_" + mode.name(), -1);
    }

    public int digitsFor(Direction base, boolean fallback) {
        return digitsFor(base.name(), fallback);
    }

    public int precisionFor(Direction base, boolean fallback) {
        return precisionFor(base.name(), fallback);
    }

    private int digitsFor(String base, boolean fallback) {
        int digits = prefs().getInt("digits_" + base, -1);
        return digits == -1 && fallback ? getDecimalPrecision() : digits;
    }

    private int precisionFor(String base, boolean fallback) {
        int precision = prefs().getInt("precision_" + base, -1);
        return precision == -1 && fallback ? getDecimalPrecision() : precision;
    }

    public int getMaxEntries() {
        return prefs().getInt("maxEntries", 100);
    }

    // the keypad and the display

    public String getThemeName() {
        return prefs().getString("themeName", null);
    }

    public void setThemeName(String name) {
        prefs().edit().putString("themeName", name).apply();
    }

    /** The theme chosen in the settings' theme dialog (ThemeSettingsDialog), by its place in the dialog. */
    public void setThemeIndex(int index) {
        prefs().edit().putInt("themeIndex", index).apply();
    }

    public DeviceType getMarker() {
        return DeviceType.valueOf(prefs().getString("marker", DeviceType.DEFAULT.name()));
    }

    /** The text size the result views are drawn in: the display mode's ({@link #getDisplayMode()}). */
    public static DisplayMode getTextSize() {
        return instance.getDisplayMode();
    }

    public DisplayMode getDisplayMode() {
        return DisplayMode.valueOf(prefs().getString("displayMode", DisplayMode.NORMAL.name()));
    }

    /** The keypad layout: a built-in one, or CUSTOM with the user's layout named by getIdent(). */
    public CalcMode getInputMode() {
        return CalcMode.valueOf(prefs().getString("inputMode", CalcMode.LAYOUT_DEFAULT.name()));
    }

    public void setInputMode(CalcMode mode) {
        prefs().edit().putString("inputMode", mode.name()).apply();
    }

    public String getIdent() {
        return prefs().getString("ident", "");
    }

    public void setIdent(String ident) {
        prefs().edit().putString("ident", ident).apply();
    }

    public void resetInputMode() {
        prefs().edit().remove("inputMode").remove("ident").apply();
    }

    public ChartEvent getAngleUnit() {
        return ChartEvent.valueOf(prefs().getString("angleUnit", ChartEvent.values()[0].name()));
    }

    public void setAngleUnit(ChartEvent mode) {
        prefs().edit().putString("angleUnit", mode.name()).apply();
    }

    public boolean isFlagSet() {
        return get("flag", false);
    }

    public void setFlag(boolean value) {
        put("flag", value);
    }

    public boolean isSecondSelected() {
        return get("secondSelected", false);
    }

    public void setSecondSelected(boolean value) {
        put("secondSelected", value);
    }

    public boolean isDarkMode() {
        return get("darkMode", false);
    }

    public void setDarkMode(boolean value) {
        put("darkMode", value);
    }

    public void setChoice(boolean value) {
        put("choice", value);
    }

    public boolean isVisible() {
        return get("visible", false);
    }

    public void setVisible(boolean value) {
        put("visible", value);
    }

    public boolean isUseAlt() {
        return get("useAlt", false);
    }

    public boolean isWideLayout() {
        return get("wideLayout", false);
    }

    /** Whether the calculator hides the status bar and uses the whole screen. */
    public boolean isFullscreen() {
        return get("fullscreen", false);
    }

    /** Whether the screen stays on while the calculator shows. */
    public boolean getKeepScreenOn() {
        return get("keepScreenOn", false);
    }

    public boolean isFillEnabled() {
        return get("fill", true);
    }

    public boolean isSameScale() {
        return get("sameScale", false);
    }

    public boolean isCompact() {
        return get("compact", false);
    }

    public boolean isAdvanced() {
        return get("advanced", true);
    }

    public boolean isInverted() {
        return get("inverted", false);
    }

    public boolean isInvertedMode() {
        return isInverted();
    }

    public boolean isAnimated() {
        return get("animated", true);
    }

    public boolean isLocked() {
        return get("locked", false);
    }

    public boolean isFlipped() {
        return get("flipped", false);
    }

    public boolean isEnabled() {
        return get("enabled", true);
    }

    public boolean isHasResult() {
        return get("hasResult", false);
    }

    public boolean isHistoryEnabled() {
        return get("hapticFeedback", true);
    }

    /** How strongly a key press vibrates. */
    public Kind2 getButtonLayout() {
        return Kind2.valueOf(prefs().getString("vibration", Kind2.FEEDBACK_OFF.name()));
    }

    /** Whether the engine keeps results exact (fractions, roots) instead of rounding them to decimals. */
    public boolean isExact() {
        return get("exact", false);
    }

    public boolean isRoundHalfUp() {
        return get("roundHalfUp", true);
    }

    public void setRoundHalfUp(boolean value) {
        put("roundHalfUp", value);
    }

    public boolean isAutoScale() {
        return get("autoScale", true);
    }

    public void setAutoScale(boolean value) {
        put("autoScale", value);
    }

    public String getFormulaText() {
        return prefs().getString("formulaText", "");
    }

    public void setFormulaText(String text) {
        prefs().edit().putString("formulaText", text).apply();
    }

    public String getDisplayText() {
        return prefs().getString("displayText", "");
    }

    public void setDisplayText(String text) {
        prefs().edit().putString("displayText", text).apply();
    }

    public void refreshState(boolean keep) {
        put("keep", keep);
    }

    /** The function kinds already met (their hints were shown). */
    public Set<Kind> getFunctions() {
        return functions;
    }

    /** The touch hints already dismissed (they are not shown again). */
    public static Set<HintOwner> getHintOwners() {
        return hintOwners;
    }

    // the user's recent expressions

    public void prependExpression(String symbol) {
        prefs();
        expressions.remove(symbol);
        expressions.add(0, symbol);
        saveExpressions();
    }

    public int indexOfExpression(String symbol) {
        prefs();
        return expressions.indexOf(symbol);
    }

    public int findIndex(String symbol) {
        return indexOfExpression(symbol);
    }

    public void removeExpression(int index) {
        prefs();
        if (index >= 0 && index < expressions.size()) {
            expressions.remove(index);
            saveExpressions();
        }
    }

    // the timed session

    public Long getSeed() {
        return seed;
    }

    public void setSeed(Long seed) {
        this.seed = seed;
    }

    public Integer getPrecisionOverride() {
        return precisionOverride;
    }

    public void setPrecisionOverride(Integer precision) {
        this.precisionOverride = precision;
    }

    /** The country whose exam rules the timed session follows (callers name it the session's mode). */
    public Country getRoundingMode() {
        return roundingMode;
    }

    public void setRoundingMode(Country country) {
        this.roundingMode = country;
    }

    // the timed session's settings are saved with the editor's session (BaseEditor.saveState / loadState)

    /** Writes the timed session's seed, precision and country after the editor's session. */
    public void writeState(java.io.ObjectOutputStream stream) throws java.io.IOException {
        stream.writeObject(seed);
        stream.writeObject(precisionOverride);
        stream.writeObject(roundingMode == null ? null : roundingMode.name());
    }

    /** Reads back what writeState wrote (any saved version: the fields have not changed). */
    public void readState(java.io.ObjectInputStream stream, Object version) throws java.io.IOException, ClassNotFoundException {
        seed = (Long) stream.readObject();
        precisionOverride = (Integer) stream.readObject();
        String country = (String) stream.readObject();
        roundingMode = country == null ? null : Country.valueOf(country);
    }

    /** After a session that failed to load: the timed session's settings go back to none. */
    public void resetFormat() {
        seed = null;
        precisionOverride = null;
        roundingMode = null;
    }
}
