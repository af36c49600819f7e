/*
 * Builds the dark blue theme. The constructor fills the inherited key-value store through put,
 * putInt, putFloat, putString and putPaint. Overloads that take a ButtonStyle, ScreenLayout or
 * Value set a key for one button style, layout or operation, next to the plain default entry. The
 * two overrides fit the background image by stretching it to the view width at its own height. The
 * cache key is the width alone, because nothing else changes that result.
 */
package lornerix;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

import cz.syredex.R;
import cz.syredex.view.CalculatorView;

public class BlueMetalTheme extends DefaultTheme
{
	/**
	 * The constructor only stores values. Alpha runs from 0 to 255, so argb(140, ...) is about 55%
	 * opaque and argb(80, ...) about 31%.
	 */
	public BlueMetalTheme() {
		// The arguments are the theme id, its localized name looked up through Messages, and the
		// preview image resource.
		super("BlueMetal", Messages.getMessage("theme.blueMetal"), R.drawable.theme_blue_metal_image, false);

		putInt("CALCULATOR_BORDER", 4);
		// One local lets the background and the status bar share this dark blue. The CBS_NBASE
		// labels further down reuse it as their text color.
		int CalcBgColor = Color.rgb(12, 57, 99);
		put("CALC_BACKGROUND_COLOR", CalcBgColor);
		put("CALC_STATUS_BAR_COLOR", CalcBgColor);
		putInt("TK_CALC_BACKGROUND_NOISE", 14);
		put("CALC_LIGHT_BACKGROUND_COLOR", Color.argb(80, 0, 0, 0));
		putInt("CALC_BACKGROUND_IMAGE", R.drawable.theme_blue_metal_background);

		// Normal buttons get black at alpha 140. Pressed buttons use the same alpha over white, so
		// pressing swaps a dark tint for a light one.
		int ButtonGradColor1  = Color.argb(140, 0, 0, 0);
		put("BUTTON_TEXT_COLOR", Color.argb(255, 255, 255, 255));
		put("BUTTON_BACKGROUND_COLOR", ButtonGradColor1);
		int ButtonPressedGradColor1 = Color.argb(140, 255, 255, 255);
		put("BUTTON_PRESSED_TEXT_COLOR", Color.rgb(65, 66, 62));
		put("BUTTON_PRESSED_BACKGROUND_COLOR", ButtonPressedGradColor1);
		put("BUTTON_DISABLED_COLOR", Color.rgb(128, 128, 128));
		// A zero color packs to fully transparent ARGB, so all four normal border colors vanish.
		// The same zero is repeated for the extended, AC and 2ndF styles below.
		put("BUTTON_OUTER_BORDER_TL_COLOR", 0);
		put("BUTTON_OUTER_BORDER_BR_COLOR", 0);
		put("BUTTON_INNER_BORDER_TL_COLOR", 0);
		put("BUTTON_INNER_BORDER_BR_COLOR", 0);

		// The second color aliases the first, so both extended-style background keys hold the same
		// 55%-opaque dark gray.
		int ButtonSRGradColor1 = Color.argb(140, 48, 48, 48), ButtonSRGradColor2 = ButtonSRGradColor1;
		int ButtonSRTC = Color.argb(255, 255, 255, 255);
		put("BUTTON_TEXT_COLOR", ButtonStyle.CBS_EXTENDED, ButtonSRTC);
		put("BUTTON_BACKGROUND_COLOR", ButtonStyle.CBS_EXTENDED, ButtonSRGradColor1);
		put("BUTTON_BACKGROUND_COLOR2", ButtonStyle.CBS_EXTENDED, ButtonSRGradColor2);
		put("BUTTON_INNER_BORDER_TL_COLOR", ButtonStyle.CBS_EXTENDED, 0);
		put("BUTTON_INNER_BORDER_BR_COLOR", ButtonStyle.CBS_EXTENDED, 0);
		// Checked buttons get a light gray at alpha 100, about 39%, for both background keys, with
		// the same white text as extended buttons.
		int ButtonSRCheckedGradColor1 = Color.argb(100, 240, 240, 240);
		int ButtonSRCheckedGradColor2 = ButtonSRCheckedGradColor1;
		put("BUTTON_CHECKED_TEXT_COLOR", ButtonSRTC);
		put("BUTTON_CHECKED_BACKGROUND_COLOR", ButtonSRCheckedGradColor1);
		put("BUTTON_CHECKED_BACKGROUND_COLOR2", ButtonSRCheckedGradColor2);
		put("BUTTON_CHECKED_OUTER_BORDER_TL_COLOR", 0);
		put("BUTTON_CHECKED_OUTER_BORDER_BR_COLOR", 0);
		put("BUTTON_CHECKED_INNER_BORDER_TL_COLOR", 0);
		put("BUTTON_CHECKED_INNER_BORDER_BR_COLOR", 0);

		put("BUTTON_TEXT_COLOR", ButtonStyle.CBS_AC, Color.argb(255, 255, 96, 96));
		put("BUTTON_INNER_BORDER_TL_COLOR", ButtonStyle.CBS_AC, 0);
		put("BUTTON_INNER_BORDER_BR_COLOR", ButtonStyle.CBS_AC, 0);

		// This is the label color. It has the same RGB as the 2ndF text color set next, but alpha
		// 210 (about 82%) instead of opaque.
		int BtnLCGradColor1 = Color.argb(210, 198, 216, 175);
		put("BUTTON_TEXT_COLOR", ButtonStyle.CBS_2NDF, Color.argb(255, 198, 216, 175));
		put("BUTTON_INNER_BORDER_TL_COLOR", ButtonStyle.CBS_2NDF, 0);
		put("BUTTON_INNER_BORDER_BR_COLOR", ButtonStyle.CBS_2NDF, 0);

		put("BUTTON_TEXT_COLOR", ButtonStyle.CBS_MEMORY, Color.argb(255, 0, 196, 255));

		// Sizes have a default entry plus layout overrides. For example, main buttons are 55 by 35
		// by default and 59 by 33 in POCKET.
		putInt("MAIN_BUTTON_WIDTH", 55);
		putInt("MAIN_BUTTON_WIDTH", ScreenLayout.POCKET, 59);
		putInt("MAIN_BUTTON_HEIGHT", 35);
		putInt("MAIN_BUTTON_HEIGHT", ScreenLayout.POCKET, 33);
		putInt("MAIN_BUTTON_RADIUS", 0);
		putFloat("MAIN_BUTTON_BORDER_SEGMENT_WIDTH", 1.1f);
		putInt("MAIN_GAP_X_SIZE", 5);
		// Vertical gaps are 0 in the default entry and 5 for EXPANDED and POCKET, so only other
		// layouts get rows with no gap.
		putInt("MAIN_GAP_Y_SIZE", 0);
		putInt("MAIN_GAP_Y_SIZE", ScreenLayout.EXPANDED, 5);
		putInt("MAIN_GAP_Y_SIZE", ScreenLayout.POCKET, 5);
		putInt("MAIN_BUTTON_FONT_SIZE", 18);
		putInt("EXT_BUTTON_WIDTH", 46);
		putInt("EXT_BUTTON_WIDTH", ScreenLayout.POCKET, 47);
		putInt("EXT_BUTTON_HEIGHT", 24);
		putInt("EXT_BUTTON_HEIGHT", ScreenLayout.POCKET, 26);
		putInt("EXT_GAP_X_SIZE", 4);
		putInt("EXT_GAP_Y_SIZE", 0);
		putInt("EXT_GAP_Y_SIZE", ScreenLayout.EXPANDED, 4);
		putInt("EXT_GAP_Y_SIZE", ScreenLayout.POCKET, 4);
		putInt("EXT_BUTTON_FONT_SIZE", 12);
		putInt("EXT_BUTTON_FONT_SIZE", ScreenLayout.POCKET, 11);

		// The label color is passed through AppHolder.grayscale once. The result serves as the
		// disabled label text color and as the CBS_NBASE disabled label background.
		int DisabledLabelTextColor = AppHolder.grayscale(BtnLCGradColor1);

		put("LABEL_TEXT_COLOR", BtnLCGradColor1);
		put("DISABLED_LABEL_TEXT_COLOR", DisabledLabelTextColor);
		putInt("BUTTON_LABEL_HEIGHT", 18);
		putInt("LABEL_FONT_SIZE", 12);
		// CBS_NBASE labels invert the usual pairing: the calculator blue becomes the text and the
		// label color becomes the background, in both the enabled and disabled entries.
		put("LABEL_TEXT_COLOR", ButtonStyle.CBS_NBASE, CalcBgColor);
		put("LABEL_BACKGROUND_COLOR", ButtonStyle.CBS_NBASE, BtnLCGradColor1);
		put("DISABLED_LABEL_TEXT_COLOR", ButtonStyle.CBS_NBASE, CalcBgColor);
		put("DISABLED_LABEL_BACKGROUND_COLOR", ButtonStyle.CBS_NBASE, DisabledLabelTextColor);
		put("BUTTON_GROUP_TITLE_TEXT_COLOR", BtnLCGradColor1);
		putInt("BUTTON_GROUP_LINE_LENGTH", 7);
		putInt("BUTTON_GROUP_LINE_GAP", 5);

		int DisplayBackgroundColor = Color.argb(130, 0, 0, 0);
		// The error color aliases the text color, so errors appear in the same pale yellow-green
		// as normal display text.
		int DisplayTextColor  = Color.rgb(240, 255, 191), DisplayErrorColor = DisplayTextColor;
		put("DISPLAY_BACKGROUND_BRIGHTER_COLOR", DisplayBackgroundColor);
		put("DISPLAY_BACKGROUND_COLOR", DisplayBackgroundColor);
		put("DISPLAY_FONT_COLOR", DisplayTextColor);
		put("DISPLAY_ERROR_COLOR", DisplayErrorColor);
		putInt("DISPLAY_BORDER_WIDTH", 0);
		putInt("DISPLAY_MARGIN_X", 8);
		putInt("DISPLAY_MARGIN_Y", 4);
		putInt("DISPLAY_ABOVE_PERIOD_SPACE", 2);
		putInt("DISPLAY_BELOW_PERIOD_SPACE", 0);
		putInt("DISPLAY_ABOVE_FRAC_LINE", 4);
		putInt("DISPLAY_BELOW_FRAC_LINE", 2);
		putInt("DISPLAY_BELOW_NUMBER", 4);
		putString("DISPLAY_FONT_FAMILY", "Arial Narrow");
		putPaint("MAIN_DISPLAY_FONT", Typeface.create("Arial Narrow", Typeface.NORMAL), 18, 1.0f);
		// In POCKET the main display font is 23 instead of 18, and the other display fonts keep
		// their single entry.
		putPaint("MAIN_DISPLAY_FONT", Typeface.create("Arial Narrow", Typeface.NORMAL), 23, 1.0f, ScreenLayout.POCKET);
		putPaint("ERROR_DISPLAY_FONT", Typeface.create("Arial Narrow", Typeface.NORMAL), 18, 1.0f);
		putPaint("POINTER_DISPLAY_FONT", Typeface.create("Arial Narrow", Typeface.NORMAL), 14, 1.0f);
		Typeface ExpTypeface = Typeface.create("Arial", Typeface.NORMAL);
		putPaint("EXP_DISPLAY_FONT", ExpTypeface, 14, 1.0f);
		putPaint("FRAC_DISPLAY_FONT", ExpTypeface, 14, 1.0f);
		putPaint("FLAGS_DISPLAY_FONT", Typeface.create("Arial", Typeface.NORMAL), 8, 1.0f);

		putString("EXPRESSION_MAIN_FAMILY", "Arial");
		putInt("EXPRESSION_VARIABLE_FONT_SIZE", 15);
		putInt("EXPRESSION_VARIABLE_FONT_COLOR", DisplayTextColor);

		// Braces, POWY and ROOTY get a reduction of 1.5, and every other operation listed gets 2.
		putFloat("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.OPENING_BRACE, 1.5f);
		putFloat("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.CLOSING_BRACE, 1.5f);
		putFloat("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.MODULO, 2);
		putFloat("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.POWY, 1.5f);
		putFloat("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.ROOTY, 1.5f);
		putFloat("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.LOGX, 2);
		putFloat("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.COMBINATION, 2);
		putFloat("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.PARTIAL_PERMUTATION, 2);
		putFloat("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.GCD, 2);
		putFloat("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.LCM, 2);
		putFloat("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.AND, 2);
		putFloat("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.OR, 2);
		putFloat("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.XOR, 2);
		putFloat("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.NAND, 2);
		putFloat("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.NOR, 2);
		putFloat("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.XNOR, 2);
		putFloat("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.SHLN, 2);
		putFloat("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.SHRN, 2);
		putFloat("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.UNSIGNED_SHRN, 2);
		putFloat("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.RLN, 2);
		putFloat("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.RRN, 2);

		put("HYPERLINK_COLOR", Color.rgb(0, 0, 128));
	}

	@Override
	protected Object getBackgroundCacheKey(CalculatorView v) {
		// The scaled bitmap depends only on the view width, so width alone tells cached results
		// apart; a height change yields the same key.
		return v.getWidth();
	}

	@Override
	protected Bitmap scaleBackgroundBitmap(CalculatorView v, Bitmap src) {
		// The image is stretched horizontally to the view width, with its source height and
		// filtering on. For example, a 480x800 source in a 720-wide view becomes 720x800.
		return Bitmap.createScaledBitmap(src, v.getWidth(), src.getHeight(), true);
	}
}
