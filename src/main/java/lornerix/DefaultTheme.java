package lornerix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import cz.syredex.R;
import cz.syredex.view.CalculatorView;

import java.util.HashMap;
import java.util.Map;

/**
 * The default calculator theme.
 */
public class DefaultTheme extends StyledNodeBase {

    /**
     * This constructor is used for Defaut theme setup.
     */
	public DefaultTheme() {
		// This constructor fills in the full default property set. Values set with a style or
		// layout argument override the plain value for that style or layout only.
		super("default", Messages.getMessage("theme.default"), R.drawable.theme_default_image, true);
        
		putInt("CALCULATOR_BORDER", 4);

		//Main calculator background
		int oliveColor = Color.rgb(80, 80, 80);
        putInteger("CALC_BACKGROUND_COLOR", oliveColor);
		putInteger("CALC_STATUS_BAR_COLOR", oliveColor);
		putInteger("CALC_LIGHT_BACKGROUND_COLOR", AppHolder.darkenColor(oliveColor));

		//Button color scheme
		int darkOliveColor = Color.rgb(24, 24, 24);
        putInteger("BUTTON_TEXT_COLOR", Color.WHITE);
        putInteger("BUTTON_BACKGROUND_COLOR", darkOliveColor);
        putInteger("BUTTON_CHECKED_TEXT_COLOR", Color.WHITE);
		int greyColor = Color.rgb(128, 128, 128);
        putInteger("BUTTON_CHECKED_BACKGROUND_COLOR", greyColor);
		putInteger("BUTTON_CHECKED_BACKGROUND_COLOR2", AppHolder.lightenColor(greyColor));
        putInteger("BUTTON_PRESSED_TEXT_COLOR", Color.WHITE);
		int lightGreenColor = Color.rgb(128, 255, 128);
        putInteger("BUTTON_PRESSED_BACKGROUND_COLOR", lightGreenColor);
        putInteger("BUTTON_DISABLED_COLOR", Color.rgb(128, 128, 128));

		//Button look&feel
		int outerBorderDark = Color.rgb(20, 20, 20);
		int outerBorderBright = Color.rgb(23, 23, 23);
		putInteger("BUTTON_OUTER_BORDER_TL_COLOR", outerBorderDark);
		putInteger("BUTTON_OUTER_BORDER_BR_COLOR", outerBorderDark);

		int innerBorderBright = Color.rgb(140, 140, 140);
		putInteger("BUTTON_INNER_BORDER_TL_COLOR", innerBorderBright);
		putInteger("BUTTON_INNER_BORDER_BR_COLOR", outerBorderBright);

		int checkedInnerBorderDark = Color.rgb(96, 96, 96);
		putInteger("BUTTON_CHECKED_INNER_BORDER_TL_COLOR", checkedInnerBorderDark);
		// Transparent (0) turns off the bottom-right inner border for checked buttons, because the
		// border code skips any side whose colour is 0.
		putInteger("BUTTON_CHECKED_INNER_BORDER_BR_COLOR", Color.TRANSPARENT);
		
		//Selected buttons
		int acCommandButtonColor = Color.rgb(240, 100, 100);
		putIntegerFor("BUTTON_BACKGROUND_COLOR", ButtonStyle.CBS_AC, acCommandButtonColor);
		putIntegerFor("BUTTON_BACKGROUND_COLOR2",ButtonStyle.CBS_AC, AppHolder.lightenColorSteps(acCommandButtonColor, 2));
		putIntegerFor("BUTTON_TEXT_COLOR", ButtonStyle.CBS_AC, Color.BLACK);
		putIntegerFor("BUTTON_INNER_BORDER_TL_COLOR", ButtonStyle.CBS_AC, Color.WHITE);
		putIntegerFor("BUTTON_INNER_BORDER_BR_COLOR", ButtonStyle.CBS_AC, AppHolder.lightenColorSteps(acCommandButtonColor, 4));

		int secondFunctionButtonColor = Color.rgb(248, 194, 94);
		putIntegerFor("BUTTON_TEXT_COLOR", ButtonStyle.CBS_2NDF, Color.BLACK);
		putIntegerFor("BUTTON_BACKGROUND_COLOR", ButtonStyle.CBS_2NDF, secondFunctionButtonColor);
		putIntegerFor("BUTTON_INNER_BORDER_TL_COLOR", ButtonStyle.CBS_2NDF, Color.WHITE);
		putIntegerFor("BUTTON_INNER_BORDER_BR_COLOR", ButtonStyle.CBS_2NDF, AppHolder.lightenColorSteps(secondFunctionButtonColor, 4));

		int memoryButtonColor = Color.rgb(143, 192, 209);
		putIntegerFor("BUTTON_TEXT_COLOR", ButtonStyle.CBS_MEMORY, memoryButtonColor);
		
		//Numerical base button
		putIntegerFor("BUTTON_TEXT_COLOR", ButtonStyle.CBS_NBASE, secondFunctionButtonColor);
		putIntegerFor("BUTTON_CHECKED_TEXT_COLOR", ButtonStyle.CBS_NBASE, secondFunctionButtonColor);

		//Main button sizes
		putInt("MAIN_BUTTON_WIDTH", 55);
		putIntFor("MAIN_BUTTON_WIDTH", ScreenLayout.POCKET, 59);
		putInt("MAIN_BUTTON_HEIGHT", 35);
		putIntFor("MAIN_BUTTON_HEIGHT", ScreenLayout.POCKET, 33);
		putInt("MAIN_BUTTON_RADIUS", 0);
		putFloat("MAIN_BUTTON_BORDER_SEGMENT_WIDTH", 1);
		putInt("MAIN_GAP_X_SIZE", 5);
		putInt("MAIN_GAP_Y_SIZE", 0);
		// The vertical gap between main buttons is 0 by default, and 5 only in the EXPANDED and
		// POCKET layouts.
		putIntFor("MAIN_GAP_Y_SIZE", ScreenLayout.EXPANDED, 5);
		putIntFor("MAIN_GAP_Y_SIZE", ScreenLayout.POCKET, 5);
		putInt("MAIN_BUTTON_FONT_SIZE", 18);

		//Extended buttons
		putInt("EXT_BUTTON_WIDTH", 46);
		putIntFor("EXT_BUTTON_WIDTH", ScreenLayout.POCKET, 47);
		putInt("EXT_BUTTON_HEIGHT", 24);
		putIntFor("EXT_BUTTON_HEIGHT", ScreenLayout.POCKET, 26);
		putInt("EXT_GAP_X_SIZE", 4);
		putInt("EXT_GAP_Y_SIZE", 0);
		putIntFor("EXT_GAP_Y_SIZE", ScreenLayout.EXPANDED, 4);
		putIntFor("EXT_GAP_Y_SIZE", ScreenLayout.POCKET, 4);
		putInt("EXT_BUTTON_FONT_SIZE", 12);
		putIntFor("EXT_BUTTON_FONT_SIZE", ScreenLayout.POCKET, 11);
		
		//Button labels
		int disabledLabelColor = AppHolder.lightenColor(secondFunctionButtonColor);
		putInteger("LABEL_TEXT_COLOR", secondFunctionButtonColor);
		putInteger("DISABLED_LABEL_TEXT_COLOR", disabledLabelColor);
		putInt("BUTTON_LABEL_HEIGHT", 18);
		putInt("LABEL_FONT_SIZE", 12);
		putIntegerFor("LABEL_TEXT_COLOR", ButtonStyle.CBS_NBASE, darkOliveColor);
		putIntegerFor("LABEL_BACKGROUND_COLOR", ButtonStyle.CBS_NBASE, secondFunctionButtonColor);
		putIntegerFor("DISABLED_LABEL_TEXT_COLOR", ButtonStyle.CBS_NBASE, darkOliveColor);
		putIntegerFor("DISABLED_LABEL_BACKGROUND_COLOR", ButtonStyle.CBS_NBASE, disabledLabelColor);
		putInteger("BUTTON_GROUP_TITLE_TEXT_COLOR", Color.rgb(196, 196, 196));
		putInt("BUTTON_GROUP_LINE_LENGTH", 7);
		putInt("BUTTON_GROUP_LINE_GAP", 5);

		//Display colors
		putInteger("DISPLAY_BACKGROUND_BRIGHTER_COLOR", Color.rgb(220, 245, 220));
		putInteger("DISPLAY_BACKGROUND_COLOR", Color.rgb(200, 225, 200));
		putInteger("DISPLAY_FONT_COLOR", Color.BLACK);
		putInteger("DISPLAY_ERROR_COLOR", Color.BLACK);
		putInt("DISPLAY_BORDER_WIDTH", 2);
		putInt("DISPLAY_MARGIN_X", 8);
		putInt("DISPLAY_MARGIN_Y", 4);
		putInt("DISPLAY_ABOVE_PERIOD_SPACE", 2);
		putInt("DISPLAY_BELOW_PERIOD_SPACE", 0);
		putInt("DISPLAY_ABOVE_FRAC_LINE", 4);
		putInt("DISPLAY_BELOW_FRAC_LINE", 2);
		putInt("DISPLAY_BELOW_NUMBER", 4);
		putString("DISPLAY_FONT_FAMILY", "Arial Narrow");
		putPaint("MAIN_DISPLAY_FONT", Typeface.create("Arial Narrow", Typeface.NORMAL), 18, 1);
		putPaintFor("MAIN_DISPLAY_FONT", Typeface.create("Arial Narrow", Typeface.NORMAL), 23, 1, ScreenLayout.POCKET);
		putPaint("ERROR_DISPLAY_FONT", Typeface.create("Arial Narrow", Typeface.NORMAL), 18, 1);
		putPaint("POINTER_DISPLAY_FONT", Typeface.create("Arial Narrow", Typeface.NORMAL), 14, 1);
		Typeface arial = Typeface.create("Arial", Typeface.NORMAL);
		putPaint("EXP_DISPLAY_FONT", arial, 14, 1);
		putPaint("FRAC_DISPLAY_FONT", arial, 14, 1);
		putPaint("FLAGS_DISPLAY_FONT", Typeface.create("Arial", Typeface.NORMAL), 8, 1);

		//Expression viewer
		putString("EXPRESSION_MAIN_FAMILY", "Arial");
		putInt("EXPRESSION_VARIABLE_FONT_SIZE", 15);
		putInt("EXPRESSION_VARIABLE_FONT_COLOR", Color.BLACK);
		
		//Operation indicator sizes relative to font size
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.OPENING_BRACE, 1.5f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.CLOSING_BRACE, 1.5f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.MODULO, 2.0f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.POWY, 1.5f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.ROOTY, 1.5f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.LOGX, 2.0f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.COMBINATION, 2.0f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.PARTIAL_PERMUTATION, 2.0f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.GCD, 2.0f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.LCM, 2.0f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.AND, 2.0f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.OR, 2.0f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.XOR, 2.0f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.NAND, 2.0f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.NOR, 2.0f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.XNOR, 2.0f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.SHLN, 2.0f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.SHRN, 2.0f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.UNSIGNED_SHRN, 2.0f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.RLN, 2.0f);
		putFloatFor("DISPLAY_OPERATION_INDICATOR_REDUCTION", Value.RRN, 2.0f);

		//Hyperlinks
		putInteger("HYPERLINK_COLOR", Color.rgb(0, 0, 128));
	}

    /**
     * Creates a theme with the given identity and no preset values.
     * @param resName  the name of this theme.
     * @param label the caption of the theme that will be used as a label for user selection.
     * @param icon resource id of the image representing the theme.
     * @param visible true if the theme can be selected by user, false otherwise.
     */
    public DefaultTheme(String resName, String label, int icon, boolean visible) {
        super(resName, label, icon, visible);
    }

    /**
	 * Returns general scale of this theme.
	 * @return general scale factor for this theme
	 */
	protected float getScale() {
		return AppHolder.getScale();
	}

	/**
	 * Returns the factor by which the font size should be adjusted.
	 * By default, the font scale equals the application scale but
	 * you can override this method if you want to scale the font independently.
	 * @return font scaling factor
	 */
	protected float getFontScale() {
		return AppHolder.getScale();
	}

	/**
	 * Returns a color of string representation of a button on specified extension
	 * @param button the button on which a text will be drawn.
	 * @return the color in which the button text should be drawn.
	 */
	protected Integer getTextColor(CalcButton2 button) {
		String colorName = "BUTTON_TEXT_COLOR";
		// The disabled state is checked first, so a disabled button shows the disabled colour even
		// while it is pressed or checked.
		if(!AppHolder.getCalculator().isEnabled(button.getCommand())) {
			colorName = "BUTTON_DISABLED_COLOR";
		} else if (button.isPressed()) {
			colorName = "BUTTON_PRESSED_TEXT_COLOR";
		} else if(button.isChecked()) {
			colorName = "BUTTON_CHECKED_TEXT_COLOR";
		}
		return getIntegerFor(colorName, button.getStyle(), button.isMain());
	}

	/**
	 * Returns a background color for specified extension
	 * @param button the button whose background will be drawn.
	 * @param checked true if the secondary (gradient) color should be returned, false otherwise
	 * @return the color in which the button background should be drawn.
	 */
	protected Integer getBackgroundColor(CalcButton2 button, boolean checked) {
		String colorName = "BUTTON_BACKGROUND_COLOR";
		if(button.isPressed()) {
			colorName = "BUTTON_PRESSED_BACKGROUND_COLOR";
			if(checked) {
				// Appending "2" selects the secondary gradient colour of the current state. For
				// example, BUTTON_CHECKED_BACKGROUND_COLOR becomes
				// BUTTON_CHECKED_BACKGROUND_COLOR2.
				colorName += "2";
			}
		} else if(button.isChecked()) {
			colorName = "BUTTON_CHECKED_BACKGROUND_COLOR";
			if(checked) {
				colorName += "2";
			}
		} else if(checked) {
			colorName = "BUTTON_BACKGROUND_COLOR2";
		}
		return getIntegerFor(colorName, button.getStyle(), button.isMain());
	}

	/**
	 * Returns a plain background color for specified extension
	 * @param button the button on which a background will be drawn.
	 * @return the color in which background of specified button should be drawn.
	 */
	protected Integer getPlainBackgroundColor(CalcButton2 button) {
		return getBackgroundColor(button, false);
	}

	/**
	 * Returns a secondary background color for specified extension
	 * @param button the button on which a background will be drawn.
	 * @return the color in which the button should be drawn.
	 */
	protected Integer getSecondaryBackgroundColor(CalcButton2 button) {
        Integer secondaryColor = getBackgroundColor(button, true);
        // Only the AC style defines BUTTON_BACKGROUND_COLOR2 here. Other buttons get a secondary
        // colour derived from their plain background colour.
        if(secondaryColor == null) {
            secondaryColor = AppHolder.lightenColorSteps(getBackgroundColor(button, false), 4);
        }
		return secondaryColor;
	}

	
	/**
	 * Draws a background of button in interior of this button
	 * @param canvas the calculator canvas on which the button should be drawn.
	 * @param button the button on which the image will be drawn.
	 * @param borders size of borders segments
	 */
	public void drawButtonBackground(Canvas canvas, CalcButton2 button, float borders) {
		float leftF = button.getInteriorLeft() + borders;
		float rightF = button.getInteriorRight() - borders;
		float topF = button.getInteriorTop() + borders;
		float bottomF = button.getInteriorBottom() - borders;
		// The corner radius shrinks by the inset so the background follows the inner curve of the
		// border. With the default radius of 0 this value becomes negative.
		float radiusF = getInt("MAIN_BUTTON_RADIUS") * getScale() - borders;

		if (button.isPressed()) {
			int color = getPlainBackgroundColor(button);
			// A colour of 0 (transparent) skips the fill, so the background stays unpainted.
			if (color != 0) {
				Paint p = createFontPaint();
				p.setColor(color);
				p.setStyle(Paint.Style.FILL);
				canvas.drawRoundRect(new RectF(leftF, topF, rightF, bottomF), radiusF, radiusF, p);
			}
		} else {
			int color1 = getPlainBackgroundColor(button);
			int color2 = getSecondaryBackgroundColor(button);
			// The gradient is painted only when both stops are non-zero. If either is transparent,
			// no background is drawn at all.
			if (color1 != 0 && color2 != 0) {
				Paint p = createFontPaint();
				p.setShader(new LinearGradient(
                        leftF, topF, rightF, bottomF,
						new int[] {color1,  color2},
						null, Shader.TileMode.CLAMP));
				canvas.drawRoundRect(new RectF(leftF, topF, rightF, bottomF), radiusF, radiusF, p);
			}
		}
	}

    /**
     * Draws the background of the button over its whole interior.
     * @param canvas the calculator canvas on which the button background should be drawn.
     * @param button the button whose background should be drawn.
     */
	@Override
	public void drawButtonBackground(Canvas canvas, CalcButton2 button) {
		drawButtonBackground(canvas, button, 0);
	}
    
    /**
     * Fills the L-shaped top and left border strip as one closed path.
     */
    private void drawTopLeftBorder(Canvas canvas, float left, float top, float right, float bottom, int color, float borders, boolean rightExists) {
    	Paint paint = createFontPaint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		Path path = new Path();
		path.moveTo(left, top);
		path.lineTo(right, top);
        // When the opposite border exists, the end of this strip is mitered at 45 degrees so that
        // the two borders meet along the diagonal. Without it, the strip runs to the corner
        // square.
        path.lineTo(rightExists? right - borders : right, top + borders);
		path.lineTo(left + borders, top + borders);
		path.lineTo(left + borders, rightExists? bottom - borders : bottom);
		path.lineTo(left, bottom);
		path.lineTo(left, top);
		canvas.drawPath(path, paint);
    }
    
    /**
     * Fills the L-shaped bottom and right border strip as one closed path.
     */
    private void drawBottomRightBorder(Canvas canvas, float left, float top, float right, float bottom, int color, float borders, boolean leftExists) {
    	Paint paint = createFontPaint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
    	Path path = new Path();
		path.moveTo(right, bottom);
		path.lineTo(left, bottom);
        // This mirrors the miter in drawTopLeftBorder, so the pair tiles the corner without
        // overlapping.
        path.lineTo(leftExists? left + borders : left, bottom - borders);
		path.lineTo(right - borders, bottom - borders);
		path.lineTo(right - borders, leftExists? top + borders : top);
		path.lineTo(right, top);
		path.lineTo(right, bottom);
		canvas.drawPath(path, paint);
    }

	private void drawBorderSegments(Canvas canvas, float left, float top, float right, float bottom, int topLeftColor, int bottomRightColor, float borderSize) {
        // A colour value of 0, which is fully transparent black, means that border side is not
        // drawn. It also decides whether the other side gets a mitered corner.
        boolean topInterior = topLeftColor != 0;
        boolean bottomInterior = bottomRightColor != 0;
        if(topInterior) {
        	drawTopLeftBorder(canvas, left, top, right, bottom, topLeftColor, borderSize, bottomInterior);
        }
        if(bottomRightColor != 0) {
        	drawBottomRightBorder(canvas, left, top, right, bottom, bottomRightColor, borderSize, topInterior);
        }
	}

	/**
	 * Examines settings specified by this Theme and draws borders of the specified button
	 * @param canvas the calculator canvas on which the button borders should be drawn.
	 * @param button the calculator button
     * @see #drawRoundedButtonBorders(Canvas, CalcButton2)
	 */
	private void drawSquareButtonBorders(Canvas canvas, CalcButton2 button) {
		float left = button.getInteriorLeft();
		float right = button.getInteriorRight();
		float top = button.getInteriorTop();
		float bottom = button.getInteriorBottom();
		float borderSize = getFloat("MAIN_BUTTON_BORDER_SEGMENT_WIDTH") * getScale();
		int outerTopLeftColor = getIntegerFor("BUTTON_OUTER_BORDER_TL_COLOR", button.getStyle(), button.isMain());
		int outerBottomRightColor = getIntegerFor("BUTTON_OUTER_BORDER_BR_COLOR", button.getStyle(), button.isMain());

		String tlColorName = "BUTTON_INNER_BORDER_TL_COLOR";
		String brColorName = "BUTTON_INNER_BORDER_BR_COLOR";
		if (button.isChecked()) {
			tlColorName = "BUTTON_CHECKED_INNER_BORDER_TL_COLOR";
			brColorName = "BUTTON_CHECKED_INNER_BORDER_BR_COLOR";
		}
		int innerTopLeftColor = getIntegerFor(tlColorName, button.getStyle(), button.isMain());
		int innerBottomRightColor = getIntegerFor(brColorName, button.getStyle(), button.isMain());
        boolean outerTopLeftExists = outerTopLeftColor != 0;
        boolean outerBottomRightExists = outerBottomRightColor != 0;
        boolean innerTopLeftExists = innerTopLeftColor != 0;
        boolean innerBottomRightExists = innerBottomRightColor != 0;

        //Draw top-left border for button outer
        if(outerTopLeftExists && innerTopLeftExists
                && outerTopLeftColor == innerTopLeftColor
                && outerBottomRightExists == innerBottomRightExists) {
        	//Square border
        	drawTopLeftBorder(canvas, left, top, right, bottom, outerTopLeftColor, borderSize * 2, outerBottomRightExists);
        } else {
        	if(outerTopLeftExists) {
        		drawTopLeftBorder(canvas, left, top, right, bottom, outerTopLeftColor, borderSize, outerBottomRightExists);
        	}
        	if(innerTopLeftExists) {
        		// Without merging, the inner segment is drawn one segment width inside the outer
        		// one and keeps its own colour.
        		drawTopLeftBorder(canvas, left + borderSize, top + borderSize, right - borderSize, bottom - borderSize, innerTopLeftColor, borderSize, innerBottomRightExists);
        	}
        }
        if(outerBottomRightExists && innerBottomRightExists
                && outerBottomRightColor == innerBottomRightColor
                && outerTopLeftExists == innerTopLeftExists) {
        	//Square border
        	drawBottomRightBorder(canvas, left, top, right, bottom, outerBottomRightColor, borderSize * 2, outerTopLeftExists);
        } else {
        	if(outerBottomRightExists) {
        		drawBottomRightBorder(canvas, left, top, right, bottom, outerBottomRightColor, borderSize, outerTopLeftExists);
        	}
        	if(innerBottomRightExists) {
        		drawBottomRightBorder(canvas, left + borderSize, top + borderSize, right - borderSize, bottom - borderSize, innerBottomRightColor, borderSize, innerTopLeftExists);
        	}
        }
	}


	/**
	 * Draws a rectangular border with rounded corners; the top right and bottom left
	 * corners blend the two colors with a gradient.
     * @see #drawRoundedButtonBorders(Canvas, CalcButton2)
     * @param canvas on which the border will be drawn
     * @param topLeftColor the color used for top left border
     * @param bottomRightColor the color used for bottom right border
     * @param left the left bound of button border
     * @param top the top bound of button border
     * @param right the right bound of button border
     * @param bottom the bottom bound of button border
     * @param borders the thickness of border segments (px)
     * @param radius the rounded corner radius (px)
	 */
	protected void drawRoundedBorder(Canvas canvas, int topLeftColor, int bottomRightColor, float left, float top, float right, float bottom, float borders, float radius) {

		Paint pt = createFontPaint();
		pt.setColor(topLeftColor);
		Paint pr = createFontPaint();
		pr.setColor(bottomRightColor);
		Paint prt = createFontPaint();
		prt.setShader(new LinearGradient(right - radius, top, right, top + radius,
				new int[] { topLeftColor, bottomRightColor },
				null,
				Shader.TileMode.MIRROR));
		Paint plb = createFontPaint();
		plb.setShader(new LinearGradient(left, bottom - radius, left + radius, bottom,
				new int[] { topLeftColor, bottomRightColor },
				null,
				Shader.TileMode.MIRROR));

		// The straight edges extend one pixel into each corner so that no gap shows between an
		// edge and its corner arc.
		canvas.drawRect(left + radius - 1, top, right - radius + 1, top + borders, pt);
		canvas.drawRect(right - borders, top + radius - 1, right, bottom - radius + 1, pr);
		canvas.drawRect(left + radius - 1, bottom - borders, right - radius + 1, bottom, pr);
		canvas.drawRect(left, top + radius - 1, left + borders, bottom - radius + 1, pt);

		canvas.save();
		// Each clipRect uses REPLACE, so every corner circle is clipped only to its own corner
		// square, not to the previous clip. The save and restore pair brings back the caller's
		// clip afterwards.
		canvas.clipRect(right - radius, top, right, top + radius, Region.Op.REPLACE);
		// The top-right corner uses a gradient from the top-left colour to the bottom-right
		// colour, so the two border colours blend where they meet.
		canvas.drawCircle(right - radius, top + radius, radius, prt);
		canvas.clipRect(right - radius, bottom - radius, right, bottom, Region.Op.REPLACE);
		canvas.drawCircle(right - radius, bottom - radius, radius, pr);
		canvas.clipRect(left, bottom - radius, left + radius, bottom, Region.Op.REPLACE);
		canvas.drawCircle(left + radius, bottom - radius, radius, plb);
		canvas.clipRect(left, top, left + radius, top + radius, Region.Op.REPLACE);
		canvas.drawCircle(left + radius, top + radius, radius, pt);
		canvas.restore();
	}

	private void drawRoundedButtonBorders(Canvas canvas, CalcButton2 button) {
		float left = button.getInteriorLeft();
		float right = button.getInteriorRight();
		float top = button.getInteriorTop();
		float bottom = button.getInteriorBottom();
		float borderSize = getFloat("MAIN_BUTTON_BORDER_SEGMENT_WIDTH") * getScale();
		float radius = getInt("MAIN_BUTTON_RADIUS") * getScale();

		Integer topLeftOuterColor, bottomRightOuterColor;

		if (button.isChecked()) {
			topLeftOuterColor = getIntegerFor("BUTTON_CHECKED_OUTER_BORDER_TL_COLOR", button.getStyle(), button.isMain());
			bottomRightOuterColor = getIntegerFor("BUTTON_CHECKED_OUTER_BORDER_BR_COLOR", button.getStyle(), button.isMain());
		} else {
			topLeftOuterColor = getIntegerFor("BUTTON_OUTER_BORDER_TL_COLOR", button.getStyle(), button.isMain());
			bottomRightOuterColor = getIntegerFor("BUTTON_OUTER_BORDER_BR_COLOR", button.getStyle(), button.isMain());
		}

		if (topLeftOuterColor != null && topLeftOuterColor != 0 && bottomRightOuterColor != null && bottomRightOuterColor != 0) {
			drawRoundedBorder(canvas, topLeftOuterColor, bottomRightOuterColor, left, top, right, bottom, borderSize, radius);
		}

		Integer topLeftInnerColor, bottomRightInnerColor;
		if (button.isChecked()) {
			topLeftInnerColor = getIntegerFor("BUTTON_CHECKED_INNER_BORDER_TL_COLOR", button.getStyle(), button.isMain());
			bottomRightInnerColor = getIntegerFor("BUTTON_CHECKED_INNER_BORDER_BR_COLOR", button.getStyle(), button.isMain());
		} else {
			topLeftInnerColor = getIntegerFor("BUTTON_INNER_BORDER_TL_COLOR", button.getStyle(), button.isMain());
			bottomRightInnerColor = getIntegerFor("BUTTON_INNER_BORDER_BR_COLOR", button.getStyle(), button.isMain());
		}

		if (topLeftInnerColor != null && topLeftInnerColor != 0 && bottomRightInnerColor != null && bottomRightInnerColor != 0) {
			drawRoundedBorder(canvas, topLeftInnerColor, bottomRightInnerColor,
					left + borderSize, top + borderSize, right - borderSize, bottom - borderSize,
					borderSize, radius - borderSize);
		}

		// The background is inset by two segment widths, so it is painted inside both the outer
		// and inner border rings.
		drawButtonBackground(canvas, button, 2 * borderSize);
	}

    /**
     * Draws a border of button in interior of this button
     * @param canvas the calculator canvas on which the button should be drawn.
     * @param button the button on which the image will be drawn.
     */
    @Override
    public void drawButtonBorder(Canvas canvas, CalcButton2 button) {
        canvas.save();
		// The clip uses REPLACE, so the border drawing is limited to this button's interior
		// whatever clip the caller had set. restore() at the end brings back the caller's clip.
		canvas.clipRect(button.getInteriorLeft(), button.getInteriorTop(),
						button.getInteriorRight(), button.getInteriorBottom(), Region.Op.REPLACE);
		// A radius of zero chooses the bevelled square borders. Any other value chooses the
		// rounded borders, which also paint the button background themselves.
		if(getInt("MAIN_BUTTON_RADIUS") == 0) {
			drawSquareButtonBorders(canvas, button);
		} else {
			drawRoundedButtonBorders(canvas, button);
		}
        canvas.restore();
    }

    /**
     * Draws the text of the button centered in its interior.
     * @param canvas the calculator canvas on which the button should be drawn.
     * @param button the button on which the image will be drawn.
     */
    @Override
    public void drawButtonText(Canvas canvas, CalcButton2 button) {
		int left = button.getInteriorLeft();
		int right = button.getInteriorRight();
		int top = button.getInteriorTop();
		int bottom = button.getInteriorBottom();

		canvas.clipRect(left, top, right, bottom);

		ScreenLayout layout = Settings2.getInstance().getLayout();
		int color = getTextColor(button);
		String propName = "EXT_BUTTON_FONT_SIZE";
		if(button.isMain()) {
            propName = "MAIN_BUTTON_FONT_SIZE";
        }
        // Font sizes are stored unscaled and multiplied by the font scale here, then truncated to
        // whole pixels. For example, 18 at a scale of 1.5 gives 27, and 11 at a scale of 1.5 gives
        // 16.
        int size = (int)(getIntFor(propName, layout) * getFontScale());
		String normalFontFamily = getString("EXT_BUTTON_NORMAL_FONT_NAME");
		String narrowFontFamily = getString("EXT_BUTTON_NARROW_FONT_NAME");
		String variableFontFamily = getString("EXT_BUTTON_VARIABLE_FONT_NAME");
		if(button.isMain()) {
			normalFontFamily = getString("MAIN_BUTTON_NORMAL_FONT_NAME");
			narrowFontFamily = getString("MAIN_BUTTON_NARROW_FONT_NAME");
		    variableFontFamily = getString("MAIN_BUTTON_VARIABLE_FONT_NAME");
        }
		String text = button.getDisplayText();
		TextLayout layoutManager = new TextLayout(text, normalFontFamily, narrowFontFamily, variableFontFamily,
				size, color, null, 0);
		// Centres the caption horizontally within the interior. The offset is relative to the
		// interior's left edge, and the left edge is added back when drawing.
		float x = ((right - left) - layoutManager.measureWidth()) / 2f;
		// Splits the vertical space left over after ascent and descent equally above and below.
		// For example, a 40 px interior with ascent 14 and descent 4 leaves 22, which gives 11 of
		// padding.
		float topPadding = (bottom - top - layoutManager.getAscent() - layoutManager.getDescent()) / 2f;
		// The text is drawn at its baseline, so the baseline sits one ascent below the padded top.
		// With the numbers above that is 14 + 11 = 25 from the interior top.
		float y = layoutManager.getAscent() + topPadding;
		layoutManager.draw(canvas, x + left, (int)(y + top));
    }

    /*========================================= Button groups =========================================*/

	/**
	 * Returns a top-left anchor for the specified group title
	 * @param grp the button group chip
	 * @return a coordinate of the top-left anchor for the specified group title according to title presence
	 */
	@Override
	public PointF getGroupTitleAnchor(DisplayView grp) {
		String normalFontFamily = getString("EXT_BUTTON_NORMAL_FONT_NAME");
		int fontSize = (int)(getInt("EXT_BUTTON_FONT_SIZE") * getFontScale());
		PointF pt;
		String title = grp != null? grp.getText() : null;
		if(title != null && title.length() > 0) {
			int fontColor = getInteger("BUTTON_GROUP_TITLE_TEXT_COLOR");
			String narrowFontFamily = getString("EXT_BUTTON_NARROW_FONT_NAME");
			String variableFontFamily = getString("EXT_BUTTON_VARIABLE_FONT_NAME");
			TextLayout layout = new TextLayout(
                    grp.getText(),
                    normalFontFamily,
                    narrowFontFamily,
                    variableFontFamily,
                    fontSize,
                    fontColor,
                    null, 0);
			float leftPadding = layout.measureWidth();
			float topPadding = 0.10f * layout.getAscent();
            // With a title, the anchor's y covers the title's full height plus a top padding of a
            // tenth of the ascent, counted twice.
            float y = (topPadding + layout.getDescent()) + (layout.getAscent() + topPadding);
            // The x position matches where drawButtonGroup places the title text: after the leading
            // line and gap, plus the title width. Both spacings are density scaled.
            float x = leftPadding + (getInt("BUTTON_GROUP_LINE_LENGTH") + getInt("BUTTON_GROUP_LINE_GAP")) * AppHolder.getScale();
			pt = new PointF(x, y);
		} else {
			Typeface typeface = Typeface.create(normalFontFamily , Typeface.NORMAL);
			Paint p = new Paint();
			p.setTypeface(typeface);
			p.setTextSize(fontSize);
			float x = getInt("BUTTON_GROUP_LINE_LENGTH") * AppHolder.getScale();
			// Paint.ascent() is negative, so it is negated to get a positive height above the
			// baseline.
			float topPadding = -p.ascent();
            // Without a title, the anchor's y is the font's line height plus ten percent. For
            // example, ascent 10 and descent 3 give 14.3.
            float y = (topPadding + p.descent()) * 1.1f;
			pt = new PointF(x, y);
		}
		return pt;
	}

	/**
	 * Makes decoration of specified button group
	 * @param canvas that can be used for drawing the decoration
	 * @param grp the button group to be decorated. This chip meets following criteria:
	 *            <ol>
	 *              <li>It has the specified title in case of successfull visualization (you should check this)</li>
	 *            </ol>
     * @see #getGroupTitleAnchor(DisplayView)
	 */
	@Override
	public void drawButtonGroup(Canvas canvas, DisplayView grp) {
		int fontColor = getInteger("BUTTON_GROUP_TITLE_TEXT_COLOR");
		String normalFontFamily = getString("EXT_BUTTON_NORMAL_FONT_NAME");
		String narrowFontFamily = getString("EXT_BUTTON_NARROW_FONT_NAME");
		String variableFontFamily = getString("EXT_BUTTON_VARIABLE_FONT_NAME");
		int fontSize = (int)(getInt("EXT_BUTTON_FONT_SIZE") * getFontScale());

		String title = grp.getText();

		int canvasWidth = grp.getWidth();
		int canvasHeight = grp.getHeight();
		Paint p = createFontPaint();
		int lineColor = getInteger("BUTTON_GROUP_TITLE_TEXT_COLOR");
		p.setColor(lineColor);
		p.setStrokeWidth(1 * getScale());
		// The separator line sits slightly below the vertical middle of the group view. Integer
		// division halves the height before the 1.1 factor is applied.
		float lineY = (canvasHeight/2) * 1.1f;
		if(title != null && title.length() > 0) {
			TextLayout layout = new TextLayout(title,
                    normalFontFamily,
                    narrowFontFamily,
                    variableFontFamily,
                    fontSize,
                    fontColor,
                    null, 0);
			float topPadding = layout.getAscent();
			float bottomPadding = layout.getDescent();
			canvas.drawLine(0, lineY, getInt("BUTTON_GROUP_LINE_LENGTH") * AppHolder.getScale(), lineY, p);
            float x = (getInt("BUTTON_GROUP_LINE_LENGTH") + getInt("BUTTON_GROUP_LINE_GAP")) * AppHolder.getScale();
			// The baseline uses 1.1 times the ascent, so the title sits a bit lower than exact
			// centering. This keeps it in line with the line drawn at lineY.
			layout.draw(canvas, x, (canvasHeight - topPadding - bottomPadding) / 2f + 1.1f * topPadding);
			// The trailing line starts one gap after the title's right edge and runs to the full
			// width of the view.
			canvas.drawLine(x + (layout.measureWidth() + getInt("BUTTON_GROUP_LINE_GAP") * AppHolder.getScale()), lineY,
                    canvasWidth, lineY, p);
		} else {
			canvas.drawLine(0, lineY, canvasWidth, lineY, p);
		}
	}

    /*========================================= Button labels =========================================*/

	/**
     * Draws the label of the button represented by that extension
     * @param canvas on that the label should be drawn
     * @param ml the button label to be drawn
     */
    @Override
    public void drawButtonLabel(Canvas canvas, ButtonLabelView ml) {
        String fontSizePropName = "LABEL_FONT_SIZE";
        int size = (int)(getInt(fontSizePropName) * getFontScale());

        String normalFontFamily = getString("LABEL_NORMAL_FONT_NAME");
		String narrowFontFamily = getString("LABEL_NARROW_FONT_NAME");
		String variableFontFamily = getString("LABEL_VARIABLE_FONT_NAME");

		int canvasWidth = ml.getWidth();
		int canvasHeight = ml.getHeight();
		canvas.clipRect(0, 0, canvasWidth, canvasHeight);

		Calculator state = AppHolder.getCalculator();
		boolean enabled = state.isEnabled(ml.getCommand());

	    Integer color;
		String backgroundColorName = "LABEL_BACKGROUND_COLOR";
        String textColorName = "LABEL_TEXT_COLOR";
		if(!enabled) {
	        backgroundColorName = "DISABLED_LABEL_BACKGROUND_COLOR";
			textColorName = "DISABLED_LABEL_TEXT_COLOR";
		}

		// Labels are always looked up as non-main, so only the style and the plain value apply.
		// Only the NBASE style defines a background colour here.
		color = getIntegerFor(backgroundColorName, ml.getStyle(), false);
        int textColor = getIntegerFor(textColorName, ml.getStyle(), false);
		// String.valueOf turns a null label text into the text "null" instead of throwing.
		String string = String.valueOf(ml.getText());
		TextLayout layout = new TextLayout(string,
                normalFontFamily,
                narrowFontFamily,
                variableFontFamily,
                size, textColor, color, 0);

		float x = (canvasWidth - layout.measureWidth()) / 2f;
		float topPadding = (canvasHeight - layout.getAscent() - layout.getDescent()) / 2f;
		float y = layout.getAscent() + topPadding;
		layout.draw(canvas, x, y);
    }

//================================ Display decorating ======================================//
    
    /**
     * Makes decoration of specified calculator display
     * @param canvas that can be used for drawing the decoration
     * @param display the calculator display to be decorated.
     * @see #getScale()
     */
	@Override
	public void drawDisplayDecoration(Canvas canvas, CalculatorDisplay display) {
        int canvasWidth = display.getWidth();
        int canvasHeight = display.getHeight();
        //Erase background by clear color
        Paint p = createFontPaint();
		int darkColor = getInteger("DISPLAY_BACKGROUND_COLOR");
        p.setShader(new LinearGradient(0, 0, canvasWidth, canvasHeight,
                new int[] {getInteger("DISPLAY_BACKGROUND_BRIGHTER_COLOR"),  darkColor},
                null,
                Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, canvasWidth, canvasHeight, p);
        //Draw border
		Paint p2 = createFontPaint();
		p2.setColor(darkColor);
        int borders = getInt("DISPLAY_BORDER_WIDTH");
		int backgroundColor = getInteger("CALC_BACKGROUND_COLOR");
		int topLeftBorderColor = AppHolder.lightenColor(backgroundColor);
		int bottomRightBorderColor = AppHolder.darkenColor(backgroundColor);
		// The display border uses a darker top-left and a brighter bottom-right taken from the
		// calculator background, so the display looks recessed.
		drawBorderSegments(canvas, 0, 0, canvasWidth, canvasHeight, topLeftBorderColor, bottomRightBorderColor, borders * getScale());
    }
    
    /**
     * Draws the background of the calculator view
     * @param canvas that can be used for drawing the decoration
     * @param calc the calculator view to be decorated.
     * @see #getScale() 
     */
	@Override
	public void drawCalculatorBackground(Canvas canvas, CalculatorView calc) {
		int imageRes = getInt("CALC_BACKGROUND_IMAGE");
		// -1 marks that there is no background image, and a flat colour fill is used instead.
		if (imageRes != -1) {
			Activity activity = AppHolder.getActivity();

			Object bcKey = getBackgroundCacheKey(calc);
			Bitmap b = null;
			// A null cache key means no scaling is applied, and the decoded resource bitmap is
			// reused directly.
			if (bcKey == null) {
				b = backgroundBitmap;
			} else {
				b = (Bitmap) bitmapCache.get(bcKey);
			}

			if (b == null) {
				// The resource is decoded once and kept for later calls. Scaled variants are
				// derived from it and cached per key.
				if (backgroundBitmap == null) {
					backgroundBitmap = BitmapFactory.decodeResource(activity.getResources(), imageRes);
				}

				if (bcKey != null) {
					b = scaleBackgroundBitmap(calc, backgroundBitmap);
					bitmapCache.put(bcKey, b);
				} else {
					b = backgroundBitmap;
				}
			}

			BitmapDrawable dw = new BitmapDrawable(activity.getResources(), b);
			// The bitmap is tiled in both directions to cover the whole view, whatever its size.
			dw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			dw.setBounds(0, 0, calc.getWidth(), calc.getHeight());
			dw.draw(canvas);
		} else {
			//Erase background by clear color
			int backgroundColor = getInteger("CALC_BACKGROUND_COLOR");
			Paint p = createFontPaint();
			p.setStyle(Paint.Style.FILL);
			p.setColor(backgroundColor);
			canvas.drawRect(0, 0, calc.getWidth(), calc.getHeight(), p);
		}
    }

    /**
     * Returns the object that used as key for bitmap scaling algorithm ({@link #scaleBackgroundBitmap(CalculatorView, Bitmap)}).
     * @param calc calculated view that will use the result bitmap.
     * @return the object that will be used as key for bitmap cache or null if caching can be omitted.
     */
    protected Object getBackgroundCacheKey(CalculatorView calc) {
        return null;
    }

    /**
     * Scales a bitmap specified by resource constant according to requirements of specified calculator view.
     * The result bitmap can be uses for background maintenance.
     * @param calc calculated view that will use the result bitmap.
     * @param bitmap original bitmap.
     * @return scaled bitmap or <code>null</code> if scaling can't be applied.
     */
    protected Bitmap scaleBackgroundBitmap(CalculatorView calc, Bitmap bitmap) {
        return null;
    }

    private Map bitmapCache = new HashMap();
    private Bitmap backgroundBitmap = null;

// ====================================== Miscelaneus ========================================== //
    
	/**
     * Makes background decoration of argument list of a function
     * @param canvas that can be used for drawing the background
     * @param arglist all arguments
     */
	@Override
	public void drawPanelBackground(Canvas canvas, BorderedView arglist) {
		//Erase existing decoration by clear background
		Paint p = createFontPaint();
		int clearColor = getInteger("CALC_LIGHT_BACKGROUND_COLOR");
		p.setColor(clearColor);
		canvas.drawRect(0, 0, arglist.getWidth(), arglist.getHeight(), p);
	}
}
