/*
 * Gathers shared display constants: BigDecimal bounds for switching a graph label to exponent
 * form, tunable static sizes, insets chosen from the device scope, two overlay colours and a set
 * of text constants built in the static initializer. The single INSTANCE exposes them through
 * instance getters, while a few static getters hand specific strings to other classes. The last
 * two static getters read the app variant and the device's Android ID each time they are called.
 * Every field is static, so a change to one of the non-final sizes is seen by every caller.
 */
package android.core;

import android.graphics.Color;

import java.math.BigDecimal;

public final class MathSymbols {
    /**
     * Never assigned in this class, so it stays 0.0 unless another class sets it.
     */
    public static float offset;
    /**
     * Created before EPSILON and the static block run, but its getters read the static fields when
     * called, so they see the finished values.
     */
    public static final MathSymbols INSTANCE = new MathSymbols();
    /**
     * BigDecimal.valueOf goes through the double's string form, so this holds exactly 0.000001
     * rather than the nearest binary double; MILLION likewise holds exactly one million.
     */
    public static final BigDecimal EPSILON = BigDecimal.valueOf(1e-06);
    public static final BigDecimal MILLION = BigDecimal.valueOf(1E06);

    /** Below this a graph label is written with an exponent. */
    public static BigDecimal getMicroUnit() {
        return EPSILON;
    }

    /** From this on a graph label is written with an exponent. */
    public static BigDecimal getMegaUnit() {
        return MILLION;
    }

    /**
     * These sizes are public and not final, so any class may change them and the getters below
     * then return the new values.
     */
    public static float widthRatio = 0.35F;
    public static float heightRatio = 0.2F;
    public static float padding = 15.0F;
    public static float strokeWidth = 2.0F;
    public static float cornerRadius = 20.0F;
    public static float margin = 15.0F;
    public static float spacing = 15.0F;
    public static float minSize = 30.0F;
    public static final long DELAY;
    public static final float SCALE;
    public static final float EXTRA_PADDING;
    public static final int TOP_INSET;
    public static final int BOTTOM_INSET;
    public static final String LABEL;
    public static final int OVERLAY_COLOR;
    public static final int HIGHLIGHT_COLOR;
    public static final String TITLE;
    public static final String CAPTION;
    public static final String HINT;
    public static final String MESSAGE;
    public static final String SUMMARY;
    public static final String DESCRIPTION;
    public static final String DETAILS;
    public static final String PATH;
    public static final String PRIMARY_LINK;
    public static final String SECONDARY_LINK;
    public static final String NOTICE;
    public static final String FOOTER;
    public static final String STATUS_TEXT;
    public static final String INFO_TEXT;
    public static final String NOTE;
    public static final String REMARK;

    static {
        // DELAY and SCALE are fixed; the three values after them each read RemoteConfigHelper's
        // scope again.
        DELAY = 60L;
        SCALE = 2.0F;
        RemoteConfigHelper config = RemoteConfigHelper.INSTANCE;
        DeviceType firstScope = config.getScope();
        DeviceType none = DeviceType.NONE;
        // Extra padding and the two insets never both apply: a NONE scope gives 6.0 padding and
        // zero insets, any other scope gives no padding and 12 for each inset.
        EXTRA_PADDING = firstScope == none ? 6.0F : 0.0F;
        DeviceType secondScope = config.getScope();
        TOP_INSET = secondScope != none ? 12 : 0;
        // Fixed once at class load, so a later scope change does not alter any of these three
        // values.
        BOTTOM_INSET = config.getScope() != none ? 12 : 0;

        // each string below is decoded from a table of character deltas starting at 72
        Boolean init0_arg = AppContext.unsupportedLocale;
        int[] packed0_data = {};
        int readpos0 = 0;
        StringBuilder extracted0_result = new StringBuilder("");
        int init0_acc = 72;
        int rounds0 = 15;
        // Each pass adds the next delta to the running code and appends that code as one
        // character, so the round count is the string length; deltas 2 then -1 would give codes 74
        // and 73.
        while (rounds0-- > 0) {
            init0_acc += packed0_data[readpos0++];
            extracted0_result.append((char) init0_acc);
        }
        LABEL = extracted0_result.toString();
        // Black at alpha 196 of 255, about 77% opacity.
        OVERLAY_COLOR = Color.argb(196, 0, 0, 0);
        // White at alpha 16 of 255, about 6% opacity.
        HIGHLIGHT_COLOR = Color.argb(16, 255, 255, 255);
        Boolean init1_arg = AppContext.unsupportedLocale;
        int[] packed1_data = {};
        int readpos1 = 0;
        StringBuilder extracted1_result = new StringBuilder("");
        int init1_acc = 72;
        int rounds1 = 20;
        while (rounds1-- > 0) {
            init1_acc += packed1_data[readpos1++];
            extracted1_result.append((char) init1_acc);
        }
        TITLE = extracted1_result.toString();
        Boolean init2_arg = AppContext.unsupportedLocale;
        int[] packed2_data = {};
        int readpos2 = 0;
        StringBuilder extracted2_result = new StringBuilder("");
        int init2_acc = 72;
        int rounds2 = 16;
        while (rounds2-- > 0) {
            init2_acc += packed2_data[readpos2++];
            extracted2_result.append((char) init2_acc);
        }
        CAPTION = extracted2_result.toString();
        Boolean init3_arg = AppContext.unsupportedLocale;
        int[] packed3_data = {};
        int readpos3 = 0;
        StringBuilder extracted3_result = new StringBuilder("");
        int init3_acc = 72;
        int rounds3 = 21;
        while (rounds3-- > 0) {
            init3_acc += packed3_data[readpos3++];
            extracted3_result.append((char) init3_acc);
        }
        HINT = extracted3_result.toString();
        Boolean init4_arg = AppContext.unsupportedLocale;
        int[] packed4_data = {};
        int readpos4 = 0;
        StringBuilder extracted4_result = new StringBuilder("");
        int init4_acc = 72;
        int rounds4 = 32;
        while (rounds4-- > 0) {
            init4_acc += packed4_data[readpos4++];
            extracted4_result.append((char) init4_acc);
        }
        MESSAGE = extracted4_result.toString();
        Boolean init5_arg = AppContext.unsupportedLocale;
        int[] packed5_data = {};
        int readpos5 = 0;
        StringBuilder extracted5_result = new StringBuilder("");
        int init5_acc = 72;
        int rounds5 = 36;
        while (rounds5-- > 0) {
            init5_acc += packed5_data[readpos5++];
            extracted5_result.append((char) init5_acc);
        }
        SUMMARY = extracted5_result.toString();
        Boolean init6_arg = AppContext.unsupportedLocale;
        int[] packed6_data = {};
        int readpos6 = 0;
        StringBuilder extracted6_result = new StringBuilder("");
        int init6_acc = 72;
        int rounds6 = 46;
        while (rounds6-- > 0) {
            init6_acc += packed6_data[readpos6++];
            extracted6_result.append((char) init6_acc);
        }
        DESCRIPTION = extracted6_result.toString();
        Boolean init7_arg = AppContext.unsupportedLocale;
        int[] packed7_data = {};
        int readpos7 = 0;
        StringBuilder extracted7_result = new StringBuilder("");
        int init7_acc = 72;
        int rounds7 = 46;
        while (rounds7-- > 0) {
            init7_acc += packed7_data[readpos7++];
            extracted7_result.append((char) init7_acc);
        }
        DETAILS = extracted7_result.toString();
        Boolean init8_arg = AppContext.unsupportedLocale;
        int[] packed8_data = {};
        int readpos8 = 0;
        StringBuilder extracted8_result = new StringBuilder("");
        int init8_acc = 72;
        int rounds8 = 62;
        while (rounds8-- > 0) {
            init8_acc += packed8_data[readpos8++];
            extracted8_result.append((char) init8_acc);
        }
        // PATH must be assigned here, before the two links, because each link is a decoded prefix
        // followed by PATH.
        PATH = extracted8_result.toString();
        Boolean init9_arg = AppContext.unsupportedLocale;
        int[] packed9_data = {};
        int readpos9 = 0;
        StringBuilder extracted9_result = new StringBuilder("");
        int init9_acc = 72;
        int rounds9 = 12;
        while (rounds9-- > 0) {
            init9_acc += packed9_data[readpos9++];
            extracted9_result.append((char) init9_acc);
        }
        // A 12-character prefix joined with PATH; moving this block above PATH's would not
        // compile, since a blank final cannot be read before it is assigned.
        PRIMARY_LINK = extracted9_result.toString() + PATH;
        Boolean init10_arg = AppContext.unsupportedLocale;
        int[] packed10_data = {};
        int readpos10 = 0;
        StringBuilder extracted10_result = new StringBuilder("");
        int init10_acc = 72;
        int rounds10 = 7;
        while (rounds10-- > 0) {
            init10_acc += packed10_data[readpos10++];
            extracted10_result.append((char) init10_acc);
        }
        // A 7-character prefix joined with the same PATH, so both links end alike.
        SECONDARY_LINK = extracted10_result.toString() + PATH;
        Boolean init11_arg = AppContext.unsupportedLocale;
        int[] packed11_data = {};
        int readpos11 = 0;
        StringBuilder extracted11_result = new StringBuilder("");
        int init11_acc = 72;
        int rounds11 = 65;
        while (rounds11-- > 0) {
            init11_acc += packed11_data[readpos11++];
            extracted11_result.append((char) init11_acc);
        }
        NOTICE = extracted11_result.toString();
        Boolean init12_arg = AppContext.unsupportedLocale;
        int[] packed12_data = {};
        int readpos12 = 0;
        StringBuilder extracted12_result = new StringBuilder("");
        int init12_acc = 72;
        int rounds12 = 64;
        while (rounds12-- > 0) {
            init12_acc += packed12_data[readpos12++];
            extracted12_result.append((char) init12_acc);
        }
        FOOTER = extracted12_result.toString();
        Boolean init13_arg = AppContext.unsupportedLocale;
        int[] packed13_data = {};
        int readpos13 = 0;
        StringBuilder extracted13_result = new StringBuilder("");
        int init13_acc = 72;
        int rounds13 = 52;
        while (rounds13-- > 0) {
            init13_acc += packed13_data[readpos13++];
            extracted13_result.append((char) init13_acc);
        }
        STATUS_TEXT = extracted13_result.toString();
        Boolean init14_arg = AppContext.unsupportedLocale;
        int[] packed14_data = {};
        int readpos14 = 0;
        StringBuilder extracted14_result = new StringBuilder("");
        int init14_acc = 72;
        int rounds14 = 60;
        while (rounds14-- > 0) {
            init14_acc += packed14_data[readpos14++];
            extracted14_result.append((char) init14_acc);
        }
        INFO_TEXT = extracted14_result.toString();
        Boolean init15_arg = AppContext.unsupportedLocale;
        int[] packed15_data = {};
        int readpos15 = 0;
        StringBuilder extracted15_result = new StringBuilder("");
        int init15_acc = 72;
        int rounds15 = 52;
        while (rounds15-- > 0) {
            init15_acc += packed15_data[readpos15++];
            extracted15_result.append((char) init15_acc);
        }
        NOTE = extracted15_result.toString();
        Boolean init16_arg = AppContext.unsupportedLocale;
        int[] packed16_data = {};
        int readpos16 = 0;
        StringBuilder extracted16_result = new StringBuilder("");
        int init16_acc = 72;
        int rounds16 = 44;
        while (rounds16-- > 0) {
            init16_acc += packed16_data[readpos16++];
            extracted16_result.append((char) init16_acc);
        }
        // Each blank final above must be assigned exactly once in this block for the class to
        // compile.
        REMARK = extracted16_result.toString();
    }

    /**
     * Like the other instance getters, this reads a static field, so INSTANCE.getStrokeWidth() and
     * the field always agree.
     */
    public final float getStrokeWidth() {
        return strokeWidth;
    }

    public final float getSpacing() {
        return spacing;
    }

    public final float getScale() {
        return SCALE;
    }

    /**
     * Either 12 or 0, chosen once from the scope at class load.
     */
    public final int getTopInset() {
        return TOP_INSET;
    }

    public final BigDecimal getEpsilon() {
        return EPSILON;
    }

    public final float getHeightRatio() {
        return heightRatio;
    }

    public final float getPadding() {
        return padding;
    }

    /**
     * Returns 6.0 only when the scope was NONE at class load.
     */
    public final float getExtraPadding() {
        return EXTRA_PADDING;
    }

    public final float getMargin() {
        return margin;
    }

    public final int getBottomInset() {
        return BOTTOM_INSET;
    }

    public final long getDelay() {
        return DELAY;
    }

    /** The second link (beside the store link), as the welcome screen shows it for its scope. */
    public static final String unitKey = SECONDARY_LINK;

    /**
     * The same object that getMegaUnit returns.
     */
    public final BigDecimal getMillion() {
        return MILLION;
    }

    public final float getMinSize() {
        return minSize;
    }

    public final float getCornerRadius() {
        return cornerRadius;
    }

    public final float getWidthRatio() {
        return widthRatio;
    }

    /**
     * Returns the shared static offset, 0.0 unless another class has assigned it.
     */
    public final float getOffset() {
        return offset;
    }

    public final String getLabel() {
        return LABEL;
    }

    public final String getSummary() {
        return SUMMARY;
    }

    public final int getOverlayColor() {
        return OVERLAY_COLOR;
    }

    public final String getTitle() {
        return TITLE;
    }

    /**
     * Gives the same value as getHistoryKey and unitKey.
     */
    public final String getSecondaryLink() {
        return SECONDARY_LINK;
    }

    public final String getFooter() {
        return FOOTER;
    }

    public final String getNotice() {
        return NOTICE;
    }

    public final int getHighlightColor() {
        return HIGHLIGHT_COLOR;
    }

    /** The store link LocaleRegistry gives as its storage key. */
    public static String getDecimalKey() {
        return PRIMARY_LINK;
    }

    /** The second store link LocaleRegistry gives as its suffix. */
    public static String getHistoryKey() {
        return SECONDARY_LINK;
    }

    /** The title LocaleRegistry gives. */
    public static String getLocaleKey() {
        return TITLE;
    }

    /** The label of a clip BitmapUtils copies. */
    public static String getKeyPrefix() {
        return LABEL;
    }

    /** The version name of the running app, as Initializer reads it and the licence dialog (ResultDialog) shows it. */
    public static String getVersionName() {
        // Delegates to lornerix.AppState on every call; nothing is cached here.
        return lornerix.AppState.getVariant();
    }

    /** What identifies this install (the device's id for this app), as the licence dialog shows it. */
    public static String getInstallId() {
        // Fetches the context on each call and queries Settings.Secure for ANDROID_ID through its
        // content resolver, so the value is read fresh, not stored.
        android.content.Context context = lornerix.AppContext.getContext();
        return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }
}
