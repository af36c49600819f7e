/*
 * Builds a light theme whose buttons have a transparent fill. The constructor fills the inherited
 * key-value store, using ButtonStyle, ScreenLayout and Value overloads for per-style, per-layout
 * and per-operation entries. Button group drawing is limited to two layouts by reading the current
 * layout from Settings2 on each call. The background is scaled to the view height and cropped from
 * the right. That result depends on both view dimensions, so the cache key is a Point of width and
 * height.
 */
package lornerix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;

import cz.syredex.R;
import cz.syredex.view.CalculatorView;

public class LuxferTheme extends DefaultTheme
{
	public LuxferTheme() {
		super("luxfer", Messages.getMessage("theme.luxfer"), R.drawable.theme_luxfer_image, false);

		putInt("CALCULATOR_BORDER", 4);
		put("CALC_BACKGROUND_COLOR", Color.rgb(247, 246, 239));
		put("CALC_STATUS_BAR_COLOR", Color.rgb(168, 178, 121));
		put("CALC_LIGHT_BACKGROUND_COLOR", Color.argb(90, 196, 196, 196));
		putInt("CALC_BACKGROUND_IMAGE", R.drawable.theme_luxfer_background);

		// Zero is fully transparent ARGB, so both button background keys carry no fill.
		int NullColor = 0;
		int ButtonBackgroundColor = NullColor;
		put("BUTTON_BACKGROUND_COLOR", ButtonBackgroundColor);
		put("BUTTON_BACKGROUND_COLOR2", ButtonBackgroundColor);
		// 0xFF000000 is opaque black. One value serves normal, checked and pressed text, so only
		// the backgrounds tell those states apart.
		int ButtonTextColor = 0xFF000000;
		put("BUTTON_TEXT_COLOR", ButtonTextColor);
		put("BUTTON_CHECKED_TEXT_COLOR", ButtonTextColor);
		put("BUTTON_PRESSED_TEXT_COLOR", ButtonTextColor);
		// Pressed buttons get gray at alpha 60 (about 24%). Checked buttons further down use alpha
		// 40 (about 16%), so pressed reads darker than checked.
		put("BUTTON_PRESSED_BACKGROUND_COLOR", Color.argb(60, 128, 128, 128));
		// This one value is reused as the disabled label text color.
		int ButtonDisabledColor = Color.argb(120, 128, 128, 128);
		put("BUTTON_DISABLED_COLOR", ButtonDisabledColor);
		put("BUTTON_OUTER_BORDER_TL_COLOR", 0);
		put("BUTTON_OUTER_BORDER_BR_COLOR", 0);
		put("BUTTON_INNER_BORDER_TL_COLOR", 0);
		put("BUTTON_INNER_BORDER_BR_COLOR", 0);
		int ButtonCheckedBackgroundColor = Color.argb(40, 128, 128, 128);
		put("BUTTON_CHECKED_BACKGROUND_COLOR", ButtonCheckedBackgroundColor);
		put("BUTTON_CHECKED_BACKGROUND_COLOR2", ButtonCheckedBackgroundColor);
		put("BUTTON_CHECKED_OUTER_BORDER_TL_COLOR", 0);
		put("BUTTON_CHECKED_OUTER_BORDER_BR_COLOR", 0);
		put("BUTTON_CHECKED_INNER_BORDER_TL_COLOR", 0);
		put("BUTTON_CHECKED_INNER_BORDER_BR_COLOR", 0);
		put("BUTTON_TEXT_COLOR", ButtonStyle.CBS_AC, Color.rgb(196, 0, 0));
		put("BUTTON_TEXT_COLOR", ButtonStyle.CBS_MEMORY, Color.rgb(0, 0, 128));

		// Defaults come first, then layout overrides. Main buttons are 60 by 30 by default, 35
		// high in EXPANDED, and 59 by 33 in POCKET.
		putInt("MAIN_BUTTON_WIDTH", 60);
		putInt("MAIN_BUTTON_WIDTH", ScreenLayout.POCKET, 59);
		putInt("MAIN_BUTTON_HEIGHT", 30);
		putInt("MAIN_BUTTON_HEIGHT", ScreenLayout.EXPANDED, 35);
		putInt("MAIN_BUTTON_HEIGHT", ScreenLayout.POCKET, 33);
		putInt("MAIN_BUTTON_RADIUS", 0);
		putFloat("MAIN_BUTTON_BORDER_SEGMENT_WIDTH", 0.3f);
		// Horizontal gaps are 0 for main buttons and also for extended buttons below. Vertical
		// gaps are 9 by default and 5 for EXPANDED and POCKET.
		putInt("MAIN_GAP_X_SIZE", 0);
		putInt("MAIN_GAP_Y_SIZE", 9);
		putInt("MAIN_GAP_Y_SIZE", ScreenLayout.EXPANDED, 5);
		putInt("MAIN_GAP_Y_SIZE", ScreenLayout.POCKET, 5);
		putInt("MAIN_BUTTON_FONT_SIZE", 20);
		putInt("EXT_BUTTON_WIDTH", 50);
		putInt("EXT_BUTTON_WIDTH", ScreenLayout.POCKET, 47);
		putInt("EXT_BUTTON_HEIGHT", 20);
		putInt("EXT_BUTTON_HEIGHT", ScreenLayout.EXPANDED, 24);
		putInt("EXT_BUTTON_HEIGHT", ScreenLayout.POCKET, 26);
		putInt("EXT_GAP_X_SIZE", 0);
		// Extended rows follow the same pattern as the main ones: 8 by default and 4 for EXPANDED
		// and POCKET.
		putInt("EXT_GAP_Y_SIZE", 8);
		putInt("EXT_GAP_Y_SIZE", ScreenLayout.EXPANDED, 4);
		putInt("EXT_GAP_Y_SIZE", ScreenLayout.POCKET, 4);
		putInt("EXT_BUTTON_FONT_SIZE", 14);
		putInt("EXT_BUTTON_FONT_SIZE", ScreenLayout.POCKET, 11);

		put("LABEL_TEXT_COLOR", Color.rgb(96, 96, 96));
		put("DISABLED_LABEL_TEXT_COLOR", ButtonDisabledColor);
		putInt("BUTTON_LABEL_HEIGHT", 14);
		putInt("LABEL_FONT_SIZE", 10);
		put("BUTTON_GROUP_TITLE_TEXT_COLOR", Color.rgb(96, 96, 96));
		putInt("BUTTON_GROUP_LINE_LENGTH", 7);
		putInt("BUTTON_GROUP_LINE_GAP", 5);

		// The display background is the same 24%-gray as the pressed button background, and the
		// brighter variant aliases it.
		int DisplayBackgroundColor = Color.argb(60, 128, 128, 128);
		put("DISPLAY_BACKGROUND_BRIGHTER_COLOR", DisplayBackgroundColor);
		put("DISPLAY_BACKGROUND_COLOR", DisplayBackgroundColor);
		// Errors use the same opaque black as normal display text.
		int DisplayTextColor = 0xFF000000;
		put("DISPLAY_FONT_COLOR", DisplayTextColor);
		put("DISPLAY_ERROR_COLOR", DisplayTextColor);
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

		// The reduction table matches the blue metal theme's: 1.5 for braces, POWY and ROOTY, and
		// 2 for the rest.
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
	public void drawButtonGroup(Canvas g, DisplayView dv) {
		// The overlay is drawn only in the portrait and landscape layouts.
		ScreenLayout layout = Settings2.getInstance().getLayout();
		// The layout is read on every call, so a layout change applies at the next draw. Every
		// other layout, including the EXPANDED and POCKET ones sized above, skips the superclass
		// drawing.
		if(layout != ScreenLayout.PORTRAIT  &&  layout != ScreenLayout.LANDSCAPE) {
			return;
		}

		super.drawButtonGroup(g, dv);
	}

	@Override
	protected Object getBackgroundCacheKey(CalculatorView v) {
		// Both dimensions change the scaled and cropped bitmap, so both go into the key; Point
		// compares by its x and y.
		return new Point(v.getWidth(), v.getHeight());
	}

	@Override
	protected Bitmap scaleBackgroundBitmap(CalculatorView v, Bitmap src) {
		// Scale to the view height, then crop to the view width keeping the right edge.
		final int width = v.getWidth(), height = v.getHeight();
		// The scaled width keeps the source aspect at the view height but is never below the view
		// width. For example, a 600x1000 source in a 320x800 view gives 600*800/1000 = 480. If the
		// source is too narrow, it is stretched to the view width instead.
		final int width2 = Math.max(src.getWidth() * height / src.getHeight(), width);
		Bitmap scaled = Bitmap.createScaledBitmap(src, width2, height, true);
		int pixels[] = new int[width * height];
		// Reading starts at x = width2 - width, with a stride of the view width, so the rightmost
		// columns are kept. In the example, 160 columns are dropped from the left and the right
		// 320 remain.
		scaled.getPixels(pixels, 0, width, width2 - width, 0, width, height);
		// The cropped pixels become a new bitmap of exactly the view size, in the scaled bitmap's
		// config.
		return Bitmap.createBitmap(pixels, 0, width, width, height, scaled.getConfig());
	}
}
