/*
 * Builds a silver calculator theme. The constructor stores colors, sizes, fonts and per-style or
 * per-layout overrides under string keys, using the put calls inherited from DefaultTheme. The two
 * drawing overrides read some of those keys back by name at draw time, so renaming a key in the
 * constructor changes what they see. drawDisplayDecoration paints the display as a rounded
 * gradient, frames it with a border derived from the calculator background, then repaints the
 * inside. drawPanelBackground lets the superclass paint first, then adds thin highlight and shadow
 * edges.
 */
package lornerix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import cz.syredex.R;

public class SilverTheme extends DefaultTheme {
	private Bitmap cachedBackground = null;

	public SilverTheme() {
		// Passes the key "silver", the localized theme name and a preview drawable, along with a
		// boolean flag.
		super("silver", Messages.getMessage("theme.silver"), R.drawable.theme_silver_image, false);
		// gap holds each base size so that the POCKET override can be computed from it.
		int gap;
		int border = Color.rgb(20, 20, 20);
		int border2 = Color.rgb(23, 23, 23);
		int backgroundColor;
		int lightBackground = Color.rgb(245, 240, 240);
		int labelText = Color.rgb(90, 0, 0);
		int statusBackground = Color.rgb(160, 160, 160);
		
		int bottomColor = Color.rgb(210, 210, 210);
		int disabledColor = Color.rgb(128, 128, 128);
		int checkedColor = Color.rgb(128,255,128);

		putInt("CALCULATOR_BORDER", 4);
		
		putInteger("CALC_BACKGROUND_COLOR", bottomColor);
		putInteger("CALC_STATUS_BAR_COLOR", statusBackground);
		putInteger("CALC_LIGHT_BACKGROUND_COLOR", lightBackground);
		putInt("CALC_BACKGROUND_IMAGE", R.drawable.theme_silver_background);

		// backgroundColor is reused for several styles; here it is the near-black default button
		// background, and later assignments only feed per-style overrides.
		backgroundColor = Color.rgb(15, 15, 15);
		putInteger("BUTTON_TEXT_COLOR", Color.WHITE);
		putInteger("BUTTON_BACKGROUND_COLOR", backgroundColor);
		putInteger("BUTTON_CHECKED_TEXT_COLOR", Color.WHITE);

		putInteger("BUTTON_PRESSED_TEXT_COLOR", Color.WHITE);
		putInteger("BUTTON_PRESSED_BACKGROUND_COLOR", checkedColor);
		putInteger("BUTTON_DISABLED_COLOR", disabledColor);
		
		// The outer border is near-black on both sides. The inner border is gray (128) on the
		// top-left and almost black (23,23,23) on the bottom-right.
		int outerTopLeft = border;
		int innerTopLeft = disabledColor;
		int outerBottomRight = border;
		int innerBottomRight = border2;
		putInteger("BUTTON_OUTER_BORDER_TL_COLOR", outerTopLeft);
		putInteger("BUTTON_OUTER_BORDER_BR_COLOR", outerBottomRight);
		putInteger("BUTTON_INNER_BORDER_TL_COLOR", innerTopLeft);
		putInteger("BUTTON_INNER_BORDER_BR_COLOR", innerBottomRight);


		backgroundColor = Color.rgb(87, 102, 119);
		int backgroundColor2 = Color.rgb(67, 78, 91); //end color if gradient
		// putIntegerFor overrides a key for a single ButtonStyle only. For the extended style the
		// background runs from (87,102,119) to the darker COLOR2 end value.
		putIntegerFor("BUTTON_BACKGROUND_COLOR", ButtonStyle.CBS_EXTENDED, backgroundColor);
		putIntegerFor("BUTTON_BACKGROUND_COLOR2", ButtonStyle.CBS_EXTENDED, backgroundColor2);
		// checkedBackground is one darken step from the extended color. The checked keys are
		// stored with putInteger, so they apply to every style: COLOR is two steps darker and
		// COLOR2 is one step darker.
		int checkedBackground = AppHolder.darkenColorSteps(backgroundColor, 1);
		putInteger("BUTTON_CHECKED_BACKGROUND_COLOR", AppHolder.darkenColorSteps(checkedBackground, 1));
		putInteger("BUTTON_CHECKED_BACKGROUND_COLOR2", checkedBackground);

		outerTopLeft = border;
		outerBottomRight = border;

		putInteger("BUTTON_CHECKED_OUTER_BORDER_TL_COLOR", outerTopLeft);
		putInteger("BUTTON_CHECKED_OUTER_BORDER_BR_COLOR", outerBottomRight);
		putInteger("BUTTON_CHECKED_INNER_BORDER_TL_COLOR", Color.rgb(96,96,96));
		putInteger("BUTTON_CHECKED_INNER_BORDER_BR_COLOR", checkedBackground);

		// The inner border for the extended style is two steps darker on the top-left and two
		// steps lighter on the bottom-right than its base color.
		putIntegerFor("BUTTON_INNER_BORDER_TL_COLOR", ButtonStyle.CBS_EXTENDED, AppHolder.darkenColorSteps(backgroundColor, 2));
		putIntegerFor("BUTTON_INNER_BORDER_BR_COLOR", ButtonStyle.CBS_EXTENDED, AppHolder.lightenColorSteps(backgroundColor, 2));

		//AC
		backgroundColor = Color.rgb(128, 0, 0);
		backgroundColor2 = Color.rgb(110, 0, 0); //end color if gradient
		putIntegerFor("BUTTON_BACKGROUND_COLOR", ButtonStyle.CBS_AC, backgroundColor);
		putIntegerFor("BUTTON_BACKGROUND_COLOR2", ButtonStyle.CBS_AC, backgroundColor2);
		putIntegerFor("BUTTON_TEXT_COLOR", ButtonStyle.CBS_AC, Color.WHITE);

		// The AC style follows the same pattern, with borders derived from its dark red base.
		innerTopLeft = AppHolder.darkenColorSteps(backgroundColor, 2);
		innerBottomRight = AppHolder.lightenColorSteps(backgroundColor, 2);
		putIntegerFor("BUTTON_INNER_BORDER_TL_COLOR", ButtonStyle.CBS_AC, innerTopLeft);
		putIntegerFor("BUTTON_INNER_BORDER_BR_COLOR", ButtonStyle.CBS_AC, innerBottomRight);


		//2NDF
		backgroundColor = Color.rgb(242, 227, 62);
		backgroundColor2 = Color.rgb(229, 215, 59); //end color if gradient
		putIntegerFor("BUTTON_BACKGROUND_COLOR", ButtonStyle.CBS_2NDF, backgroundColor);
		putIntegerFor("BUTTON_BACKGROUND_COLOR2", ButtonStyle.CBS_2NDF, backgroundColor2);
		putIntegerFor("BUTTON_TEXT_COLOR", ButtonStyle.CBS_2NDF, Color.BLACK);

		innerTopLeft = AppHolder.darkenColorSteps(backgroundColor, 2);
		// For 2NDF the bottom-right inner border is lightened from the gradient end color
		// backgroundColor2, not from the start color.
		innerBottomRight = AppHolder.lightenColorSteps(backgroundColor2, 2);
		putIntegerFor("BUTTON_INNER_BORDER_TL_COLOR", ButtonStyle.CBS_2NDF, innerTopLeft);
		putIntegerFor("BUTTON_INNER_BORDER_BR_COLOR", ButtonStyle.CBS_2NDF, innerBottomRight);


		//memory
		backgroundColor = Color.rgb(143, 192, 209);
		// For the memory style only the text color is overridden; it takes the light blue value
		// held in backgroundColor.
		putIntegerFor("BUTTON_TEXT_COLOR", ButtonStyle.CBS_MEMORY, backgroundColor);

		//MAIN neutral BUTTONS WIDTH
		putInt("MAIN_BUTTON_WIDTH", gap=55);
		putIntFor("MAIN_BUTTON_WIDTH", ScreenLayout.POCKET, gap + 4);
		//MAIN neutral BUTTONS HEIGHT
		putInt("MAIN_BUTTON_HEIGHT", gap=35);
		putIntFor("MAIN_BUTTON_HEIGHT", ScreenLayout.POCKET, gap - 2);
		putInt("MAIN_BUTTON_RADIUS", 4); //corner radius for border
		putFloat("MAIN_BUTTON_BORDER_SEGMENT_WIDTH", 1.1f);
		putInt("MAIN_GAP_X_SIZE", 5);
		// There is no vertical gap by default, but EXPANDED and POCKET each get 5.
		putInt("MAIN_GAP_Y_SIZE", 0);
		putIntFor("MAIN_GAP_Y_SIZE", ScreenLayout.EXPANDED, 5);
		putIntFor("MAIN_GAP_Y_SIZE", ScreenLayout.POCKET, 5);
		putInt("MAIN_BUTTON_FONT_SIZE", gap = 18);
		//EXT neutral BUTTONS WIDTH
		putInt("EXT_BUTTON_WIDTH", gap=46);
		putIntFor("EXT_BUTTON_WIDTH", ScreenLayout.POCKET, gap + 1);
		//EXT neutral BUTTONS HEIGHT
		putInt("EXT_BUTTON_HEIGHT", gap=24);
		putIntFor("EXT_BUTTON_HEIGHT", ScreenLayout.POCKET, gap + 2);
		putInt("EXT_GAP_X_SIZE", 4);
		putInt("EXT_GAP_Y_SIZE", 0);
		putIntFor("EXT_GAP_Y_SIZE", ScreenLayout.EXPANDED, 4);
		putIntFor("EXT_GAP_Y_SIZE", ScreenLayout.POCKET, 4);
		putInt("EXT_BUTTON_FONT_SIZE", 12);
		putIntFor("EXT_BUTTON_FONT_SIZE", ScreenLayout.POCKET, 11);
		
		//label definition
		int disabledLabelText = AppHolder.grayscale(labelText);
		putInteger("LABEL_TEXT_COLOR", labelText);
		putInteger("DISABLED_LABEL_TEXT_COLOR", disabledLabelText);
		putInt("BUTTON_LABEL_HEIGHT", 18);
		putInt("LABEL_FONT_SIZE", 12);
		//for Number Base selection
		putIntegerFor("LABEL_TEXT_COLOR", ButtonStyle.CBS_NBASE, bottomColor);
		putIntegerFor("LABEL_BACKGROUND_COLOR", ButtonStyle.CBS_NBASE, labelText);
		putIntegerFor("DISABLED_LABEL_TEXT_COLOR", ButtonStyle.CBS_NBASE, bottomColor);
		putIntegerFor("DISABLED_LABEL_BACKGROUND_COLOR", ButtonStyle.CBS_NBASE, disabledLabelText);

		putInteger("BUTTON_GROUP_TITLE_TEXT_COLOR", labelText);
		putInt("BUTTON_GROUP_LINE_LENGTH", 7);
		putInt("BUTTON_GROUP_LINE_GAP", 5);
		
		int displayTextColor = Color.BLACK;
		// These two colors become the start and end of the display gradient in
		// drawDisplayDecoration.
		int displayTopColor = Color.rgb(220, 245, 220);
		int displayBottomColor = Color.rgb(200, 225, 200);

		putInteger("DISPLAY_BACKGROUND_BRIGHTER_COLOR", displayTopColor);
		putInteger("DISPLAY_BACKGROUND_COLOR", displayBottomColor);
		putInteger("DISPLAY_FONT_COLOR", displayTextColor);
		// Errors use the same black as ordinary display text.
		putInteger("DISPLAY_ERROR_COLOR", displayTextColor);
		
		
		putInt("DISPLAY_BORDER_WIDTH", 2);
		putInt("DISPLAY_MARGIN_X", 8);
		putInt("DISPLAY_MARGIN_Y", 4);
		putInt("DISPLAY_ABOVE_PERIOD_SPACE", 2);
		putInt("DISPLAY_BELOW_PERIOD_SPACE", 0);

		putInt("DISPLAY_ABOVE_FRAC_LINE", 4);
		putInt("DISPLAY_BELOW_FRAC_LINE", 2);
		putInt("DISPLAY_BELOW_NUMBER", 4);
		
		final String mainFamily = "Arial Narrow";
		putString("DISPLAY_FONT_FAMILY", mainFamily);
		// The main display font is size 18, rising to 23 in the POCKET layout.
		putPaint("MAIN_DISPLAY_FONT", Typeface.create(mainFamily, Typeface.NORMAL), 18, 1);
		putPaintFor("MAIN_DISPLAY_FONT", Typeface.create(mainFamily, Typeface.NORMAL), 23, 1, ScreenLayout.POCKET);
		putPaint("ERROR_DISPLAY_FONT", Typeface.create(mainFamily, Typeface.NORMAL), 18, 1);
		putPaint("POINTER_DISPLAY_FONT", Typeface.create(mainFamily, Typeface.NORMAL), 14, 1);
		Typeface smallTypeface = Typeface.create("Arial", Typeface.NORMAL);
		putPaint("EXP_DISPLAY_FONT", smallTypeface, 14, 1);

		putPaint("FRAC_DISPLAY_FONT", smallTypeface, 14, 1);
		putPaint("FLAGS_DISPLAY_FONT", Typeface.create("Arial", Typeface.NORMAL), 8, 1);
		
		putString("EXPRESSION_MAIN_FAMILY", "Arial");
		putInt("EXPRESSION_VARIABLE_FONT_SIZE", 15);
		putInt("EXPRESSION_VARIABLE_FONT_COLOR", Color.BLACK);


		//infix and prefix display operator indicator reduction
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.OPENING_BRACE, 1.5f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.CLOSING_BRACE, 1.5f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.MODULO, 2f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.POWY, 1.5f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.ROOTY, 1.5f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.LOGX, 2f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.COMBINATION, 2f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.PARTIAL_PERMUTATION, 2f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.GCD, 2f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.LCM, 2f);

		//boolean operations
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.AND, 2f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.OR, 2f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.XOR, 2f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.NAND, 2f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.NOR, 2f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.XNOR, 2f);

		//bit operations
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.SHLN, 2f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.SHRN, 2f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.UNSIGNED_SHRN, 2f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.RLN, 2f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.RRN, 2f);
		
		
		
		
		putInteger("HYPERLINK_COLOR", Color.rgb(0, 0, 128));


	}

	@Override
	public void drawDisplayDecoration(Canvas canvas, CalculatorDisplay display) {
		int w, h;
		int radius;
		int color;
		float borderWidth;
			
		w = display.getWidth();
		h = display.getHeight();
		// The radius is 4 * 3 = 12 and is not multiplied by the scale, while borderWidth is. At
		// scale 2, borderWidth is 4 and innerRadius is 8.
		radius = getInt("MAIN_BUTTON_RADIUS") * 3;
		
		color = getInteger("DISPLAY_BACKGROUND_COLOR");
		borderWidth = getInt("DISPLAY_BORDER_WIDTH") * AppHolder.getScale();
		
		Paint p = createFontPaint();
		
		//1. draw background gradient
		int heightWhite = h;
		// The gradient runs diagonally from (0,0) to (w,h), with the brighter color at the
		// top-left. CLAMP holds the end colors beyond that span.
		LinearGradient back = new LinearGradient(0, 0, w, heightWhite, new int[]{getInteger("DISPLAY_BACKGROUND_BRIGHTER_COLOR"), color}, null, Shader.TileMode.CLAMP);
		p.setShader(back);
		canvas.drawRoundRect(new RectF(0, 0, w, heightWhite), radius, radius, p);
		Paint gradientPaint = new Paint();
		gradientPaint.setColor(color);
		
		
		//2. draw border
		int strokeColor = getInteger("CALC_BACKGROUND_COLOR");
		
		//draw border
		drawRoundedBorder(canvas, AppHolder.grayscale(strokeColor), AppHolder.lightenColor(strokeColor), 0, 0, w, h, borderWidth, radius);
		

		//3. redraw the area inside the border
		float innerRadius = radius - borderWidth;
		// The same gradient paint refills the rectangle inset by borderWidth on every side. Its
		// smaller radius keeps the inner corners concentric, so only a band borderWidth wide of
		// the border stays visible.
		canvas.drawRoundRect(new RectF(borderWidth, borderWidth, w - borderWidth, h - borderWidth), innerRadius, innerRadius, p);

	}

	@Override
	public void drawPanelBackground(Canvas canvas, BorderedView button) {
		// The superclass background is painted first, so the edge lines drawn afterwards sit on
		// top of it.
		super.drawPanelBackground(canvas, button);
		float lineWidth = 1f * AppHolder.getScale();
		float width = button.getWidth();
		float height = button.getHeight();
		// Right and bottom lines are moved in by one line width so they stay inside the view. For
		// example, width 100 at scale 1 draws the right line at x = 99.
		float maxWidth=width - lineWidth;
		float maxHeight=height - lineWidth;

		Paint p = new Paint();
		p.setStrokeWidth(lineWidth);
		int bg = getInteger("CALC_LIGHT_BACKGROUND_COLOR");

		// Left and top edges use a color one step lighter than the light background, and right and
		// bottom edges one step darker. Each edge is skipped when the view's matching omit flag is
		// set.
		p.setColor(AppHolder.lightenColorSteps(bg,1));
		if (!button.isOmitLeftBorder()) canvas.drawLine(0, height, 0, 0, p);
		if (!button.isOmitTopBorder()) canvas.drawLine(0, 0, width, 0, p);

		p.setColor(AppHolder.darkenColorSteps(bg,1));
		if (!button.isOmitRightBorder()) canvas.drawLine(maxWidth, 0, maxWidth, height, p);
		if (!button.isOmitBottomBorder()) canvas.drawLine(width, maxHeight, 0, maxHeight, p);

	}

}
