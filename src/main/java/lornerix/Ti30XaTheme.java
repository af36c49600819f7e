/*
 * Builds a TI-30Xa-styled theme by filling the inherited key-value store in the constructor, then
 * reads some entries back when painting the display frame. Plain put calls set a base value for a
 * key, while the *For variants add entries tied to a ButtonStyle, a ScreenLayout or a Value
 * operation, so one key can carry several variants. Most border colors are derived from a few
 * local face colors through the AppHolder lighten, darken and grayscale helpers.
 */
package lornerix;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import cz.syredex.R;

/** Theme based on the Texas Instruments TI-30Xa calculator */
public class Ti30XaTheme extends DefaultTheme{

    /**
     * The same gray fills both the calculator background and the status bar. It is reused further
     * down as the text color of number-base labels.
     */
    public Ti30XaTheme(){
        super("TI-30Xa", Messages.getMessage("theme.ti30xa"), R.drawable.theme_ti30xa_image, true);
        putInt("CALCULATOR_BORDER", 4);
        int background = Color.rgb(82, 85, 91);
        putInteger("CALC_BACKGROUND_COLOR", background);
        putInteger("CALC_STATUS_BAR_COLOR", background);
        putInt("TK_CALC_BACKGROUND_NOISE", 14);
        putInteger("CALC_LIGHT_BACKGROUND_COLOR", Color.rgb(103, 107, 114));

        int textColor = Color.rgb(27,31,36);
        // Both button face colors follow textColor: the second equals it and the first is one
        // lighten step above it. Editing textColor therefore shifts both faces together.
        int buttonColor = AppHolder.lightenColorSteps(textColor, 1);
        int buttonColor2 = textColor;
        int buttonTextColor = Color.rgb(255,255,255);
        int buttonPressedColor = Color.rgb(199,220,156);

        putInteger("BUTTON_TEXT_COLOR", buttonTextColor);
        putInteger("BUTTON_BACKGROUND_COLOR", buttonColor);
        putInteger("BUTTON_BACKGROUND_COLOR2", buttonColor2);
        putInteger("BUTTON_CHECKED_TEXT_COLOR", buttonTextColor);
        putInteger("BUTTON_PRESSED_TEXT_COLOR", Color.rgb(65,66,62));
        putInteger("BUTTON_PRESSED_BACKGROUND_COLOR", buttonPressedColor);
        putInteger("BUTTON_DISABLED_COLOR",Color.rgb(128,128,128));

        int buttonOuterColor = Color.rgb(20,20,20);
        int buttonInnerColor = Color.rgb(128,128,128);
        int buttonInner2Color = Color.rgb(23,23,23);
        putInteger("BUTTON_OUTER_BORDER_TL_COLOR", buttonOuterColor);
        putInteger("BUTTON_OUTER_BORDER_BR_COLOR", buttonOuterColor);
        putInteger("BUTTON_INNER_BORDER_TL_COLOR", buttonInnerColor);
        putInteger("BUTTON_INNER_BORDER_BR_COLOR", buttonInner2Color);

        // button style for extended mode numbers and operators
        int extTextColor = Color.rgb(36,32,38);
        int extButtonColor = Color.rgb(194,194,194);
        int extButtonColor2 = Color.rgb(182,181,178);
        putIntegerFor("BUTTON_TEXT_COLOR", ButtonStyle.CBS_EXTENDED, extTextColor);
        putIntegerFor("BUTTON_BACKGROUND_COLOR", ButtonStyle.CBS_EXTENDED, extButtonColor);
        putIntegerFor("BUTTON_BACKGROUND_COLOR2", ButtonStyle.CBS_EXTENDED, extButtonColor2);
        // Extended-style inner borders are computed from the face colors. Top-left is the first
        // face darkened four steps and bottom-right is the second face lightened two steps, so
        // changing a face keeps its bevel matched.
        putIntegerFor("BUTTON_INNER_BORDER_TL_COLOR", ButtonStyle.CBS_EXTENDED, AppHolder.darkenColorSteps(extButtonColor, 4));
        putIntegerFor("BUTTON_INNER_BORDER_BR_COLOR", ButtonStyle.CBS_EXTENDED, AppHolder.lightenColorSteps(extButtonColor2, 2));

        // button style for checked buttons
        int checkedBackgroundColor = Color.rgb(230,230,230);
        int checkedBackgroundColor2 = Color.rgb(240,240,240);
        // Checked buttons take the dark extended text color on a light face. Their outer border
        // reuses the ordinary near-black, and the inner bottom-right border matches the second
        // checked background.
        putInteger("BUTTON_CHECKED_TEXT_COLOR", extTextColor);
        putInteger("BUTTON_CHECKED_BACKGROUND_COLOR", checkedBackgroundColor);
        putInteger("BUTTON_CHECKED_BACKGROUND_COLOR2", checkedBackgroundColor2);
        putInteger("BUTTON_CHECKED_OUTER_BORDER_TL_COLOR", buttonOuterColor);
        putInteger("BUTTON_CHECKED_OUTER_BORDER_BR_COLOR", buttonOuterColor);
        putInteger("BUTTON_CHECKED_INNER_BORDER_TL_COLOR", Color.rgb(96,96,96));
        putInteger("BUTTON_CHECKED_INNER_BORDER_BR_COLOR", checkedBackgroundColor2);

        // button style for operation buttons
        int operBackgroundColor = Color.rgb(125,129,128);
        int operBackgroundColor2 = Color.rgb(122,126,125);
        putIntegerFor("BUTTON_BACKGROUND_COLOR", ButtonStyle.CBS_OPERATION, operBackgroundColor);
        putIntegerFor("BUTTON_BACKGROUND_COLOR2", ButtonStyle.CBS_OPERATION, operBackgroundColor2);
        putIntegerFor("BUTTON_TEXT_COLOR", ButtonStyle.CBS_OPERATION, Color.rgb(255,255,255));
        putIntegerFor("BUTTON_DISABLED_COLOR",ButtonStyle.CBS_OPERATION, Color.rgb(160,160,160));
        // Operation buttons get a softer bevel than extended ones: one darken step for the
        // top-left edge against four there. The bottom-right edge is again two lighten steps from
        // the second face color.
        putIntegerFor("BUTTON_INNER_BORDER_TL_COLOR", ButtonStyle.CBS_OPERATION,
                AppHolder.darkenColorSteps(operBackgroundColor, 1));
        putIntegerFor("BUTTON_INNER_BORDER_BR_COLOR", ButtonStyle.CBS_OPERATION,
                AppHolder.lightenColorSteps(operBackgroundColor2, 2));

        // AC button style
        int acBackgroundColor = Color.rgb(128,0,0);
        int acBackgroundColor2 = Color.rgb(110,0,0);
        putIntegerFor("BUTTON_BACKGROUND_COLOR", ButtonStyle.CBS_AC, acBackgroundColor);
        putIntegerFor("BUTTON_BACKGROUND_COLOR2", ButtonStyle.CBS_AC, acBackgroundColor2);
        putIntegerFor("BUTTON_TEXT_COLOR", ButtonStyle.CBS_AC, Color.rgb(255,255,255));
        // Unlike the other styles, both AC inner borders derive from the first face color, one two
        // steps darker and one two steps lighter.
        putIntegerFor("BUTTON_INNER_BORDER_TL_COLOR", ButtonStyle.CBS_AC,
                AppHolder.darkenColorSteps(acBackgroundColor,2));
        putIntegerFor("BUTTON_INNER_BORDER_BR_COLOR", ButtonStyle.CBS_AC,
                AppHolder.lightenColorSteps(acBackgroundColor,2));

        // 2nd function button style
        int secondFuncLabelColor = Color.rgb(198,216,175);
        int f2ndBackgroundColor = Color.rgb(111,171,19);
        int f2ndBackgroundColor2 = Color.rgb(110,167,0);
        putIntegerFor("BUTTON_BACKGROUND_COLOR", ButtonStyle.CBS_2NDF, f2ndBackgroundColor);
        putIntegerFor("BUTTON_BACKGROUND_COLOR2", ButtonStyle.CBS_2NDF, f2ndBackgroundColor2);
        putIntegerFor("BUTTON_TEXT_COLOR", ButtonStyle.CBS_2NDF, Color.rgb(255,255,255));
        // The 2nd-function face is green; the paler secondFuncLabelColor defined with it becomes
        // the general label text color below.
        putIntegerFor("BUTTON_INNER_BORDER_TL_COLOR", ButtonStyle.CBS_2NDF,
                AppHolder.darkenColorSteps(f2ndBackgroundColor, 2));
        putIntegerFor("BUTTON_INNER_BORDER_BR_COLOR", ButtonStyle.CBS_2NDF,
                AppHolder.lightenColorSteps(f2ndBackgroundColor2, 2));

        // memory buttons
        putIntegerFor("BUTTON_TEXT_COLOR", ButtonStyle.CBS_MEMORY, Color.rgb(70,71,159));

        // main buttons
        putInt("MAIN_BUTTON_WIDTH", 55);
        // The pocket layout gets its own entries, which make main buttons wider and shorter there
        // (59 by 33 against 55 by 35).
        putIntFor("MAIN_BUTTON_WIDTH", ScreenLayout.POCKET, 59);
        putInt("MAIN_BUTTON_HEIGHT", 35);
        putIntFor("MAIN_BUTTON_HEIGHT", ScreenLayout.POCKET, 33);
        putInt("MAIN_BUTTON_RADIUS", 6);
        putFloat("MAIN_BUTTON_BORDER_SEGMENT_WIDTH", 1.1f);
        putInt("MAIN_GAP_X_SIZE", 5);
        // The vertical gap has a base value of 0 plus entries of 5 for the expanded and pocket
        // layouts. The extended buttons below follow the same pattern with 0 and 4.
        putInt("MAIN_GAP_Y_SIZE", 0);
        putIntFor("MAIN_GAP_Y_SIZE", ScreenLayout.EXPANDED, 5);
        putIntFor("MAIN_GAP_Y_SIZE", ScreenLayout.POCKET, 5);
        putInt("MAIN_BUTTON_FONT_SIZE", 18);

        // extended function buttons
        putInt("EXT_BUTTON_WIDTH", 46);
        // In the pocket layout, extended buttons grow to 47 by 26 and their font shrinks from 12
        // to 11.
        putIntFor("EXT_BUTTON_WIDTH", ScreenLayout.POCKET, 47);
        putInt("EXT_BUTTON_HEIGHT", 24);
        putIntFor("EXT_BUTTON_HEIGHT", ScreenLayout.POCKET, 26);
        putInt("EXT_GAP_X_SIZE", 4);
        putInt("EXT_GAP_Y_SIZE", 0);
        putIntFor("EXT_GAP_Y_SIZE", ScreenLayout.EXPANDED, 4);
        putIntFor("EXT_GAP_Y_SIZE", ScreenLayout.POCKET, 4);
        putInt("EXT_BUTTON_FONT_SIZE", 12);
        putIntFor("EXT_BUTTON_FONT_SIZE", ScreenLayout.POCKET, 11);

        // labels
        int labelTextColor = secondFuncLabelColor;
        // Disabled labels use the grayscale form of the label color, so a change to
        // secondFuncLabelColor carries through to both.
        int disabledLabelTextColor = AppHolder.grayscale(labelTextColor);
        putInteger("LABEL_TEXT_COLOR", labelTextColor);
        putInteger("DISABLED_LABEL_TEXT_COLOR", disabledLabelTextColor);
        putInt("BUTTON_LABEL_HEIGHT", 18);
        putInt("LABEL_FONT_SIZE", 12);
        // style for number labels
        putIntegerFor("LABEL_TEXT_COLOR",ButtonStyle.CBS_NBASE, background);
        // Number-base labels invert the scheme: the calculator background gray becomes their text
        // and the label color becomes a filled background. The grayscale label color serves as the
        // disabled background.
        putIntegerFor("LABEL_BACKGROUND_COLOR",ButtonStyle.CBS_NBASE, labelTextColor);
        putIntegerFor("DISABLED_LABEL_TEXT_COLOR",ButtonStyle.CBS_NBASE, background);
        putIntegerFor("DISABLED_LABEL_BACKGROUND_COLOR",ButtonStyle.CBS_NBASE, disabledLabelTextColor);

        // button groups
        int groupNameTextColor = Color.rgb(198,216,175);
        // The group title color has the same RGB as secondFuncLabelColor but is a separate local,
        // so changing one leaves the other as it is.
        putInteger("BUTTON_GROUP_TITLE_TEXT_COLOR", groupNameTextColor);
        putInt("BUTTON_GROUP_LINE_LENGTH", 7);
        putInt("BUTTON_GROUP_LINE_GAP", 5);

        // display
        putInteger("DISPLAY_BACKGROUND_BRIGHTER_COLOR", Color.rgb(220,245,220));
        putInteger("DISPLAY_BACKGROUND_COLOR", Color.rgb(200,225,200));
        putInteger("DISPLAY_FONT_COLOR", Color.rgb(0, 0, 0));
        putInteger("DISPLAY_ERROR_COLOR", Color.rgb(0, 0, 0));
        putInt("DISPLAY_BORDER_WIDTH", 2);
        putInt("DISPLAY_MARGIN_X", 8);
        putInt("DISPLAY_MARGIN_Y", 4);
        putInt("DISPLAY_ABOVE_PERIOD_SPACE", 2);
        putInt("DISPLAY_BELOW_PERIOD_SPACE", 0);
        putInt("DISPLAY_ABOVE_FRAC_LINE", 4);
        putInt("DISPLAY_BELOW_FRAC_LINE", 2);
        putInt("DISPLAY_BELOW_NUMBER", 4);
        putString("DISPLAY_FONT_FAMILY", "Arial Narrow");
        putPaint("MAIN_DISPLAY_FONT", Typeface.create("Arial Narrow", Typeface.NORMAL), 18, 1.0f);
        // The pocket layout gets a 23-point main display font instead of 18. The error and pointer
        // fonts get no such entry here.
        putPaintFor("MAIN_DISPLAY_FONT", Typeface.create("Arial Narrow", Typeface.NORMAL), 23, 1.0f,
                ScreenLayout.POCKET);
        putPaint("ERROR_DISPLAY_FONT", Typeface.create("Arial Narrow", Typeface.NORMAL), 18, 1.0f);
        putPaint("POINTER_DISPLAY_FONT", Typeface.create("Arial Narrow", Typeface.NORMAL), 14, 1.0f);
        Typeface small = Typeface.create("Arial", Typeface.NORMAL);
        putPaint("EXP_DISPLAY_FONT", small, 14, 1.0f);
        putPaint("FRAC_DISPLAY_FONT", small, 14, 1.0f);
        putPaint("FLAGS_DISPLAY_FONT", Typeface.create("Arial", Typeface.NORMAL), 8, 1.0f);
        putString("EXPRESSION_MAIN_FAMILY", "Arial");
        putInt("EXPRESSION_VARIABLE_FONT_SIZE", 15);
        putInt("EXPRESSION_VARIABLE_FONT_COLOR", Color.BLACK);

        // indicators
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


        // help topic
        putInteger("HYPERLINK_COLOR", Color.rgb(0, 0, 128));
    }

    /**
     * Paints the display background as a rounded gradient panel with a two-color rim. It uses the
     * display's current size and values this theme put in its constructor.
     */
    @Override
    public void drawDisplayDecoration(Canvas canvas, CalculatorDisplay display){
        int dw = display.getWidth();
        int dh = display.getHeight();
        // The corner radius borrows the main button radius (6 here) rather than reading a
        // display-specific key.
        int rad = getInt("MAIN_BUTTON_RADIUS");
        int backgroundColor = getInteger("DISPLAY_BACKGROUND_COLOR");
        // The border width is stored unscaled and multiplied by the app scale, so a width of 2 at
        // scale 1.5 gives 3.0 pixels.
        float borderWidth = getInt("DISPLAY_BORDER_WIDTH") * AppHolder.getScale();
        Paint p = createFontPaint();
        // The gradient runs diagonally from the brighter color at top-left to the background color
        // at bottom-right, and CLAMP holds the end colors beyond that span. Its coordinates cover
        // the whole view, so the inner fill below continues the same gradient without a seam.
        p.setShader(new LinearGradient(0,0,dw,dh,
                new int[] { getInteger("DISPLAY_BACKGROUND_BRIGHTER_COLOR"), backgroundColor }, null,
                Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0,0,dw,dh), rad, rad, p);
        Paint fill = new Paint();
        fill.setColor(backgroundColor);

        // The rim colors come from the calculator body color rather than from the display colors:
        // its grayscale form and a lightened form are the two colors given to drawRoundedBorder.
        int background = getInteger("CALC_BACKGROUND_COLOR");
        int col1 = AppHolder.grayscale(background);
        int col2 = AppHolder.lightenColor(background);

        drawRoundedBorder(canvas, col1, col2, 0, 0, dw, dh, borderWidth, rad);

        // The inner panel is inset by borderWidth on every side, and its radius shrinks by the
        // same amount so the curves stay concentric; with radius 6 and border 3.0, the inner
        // radius is 3.0. Because it is drawn after the border, the border stays visible only in
        // the outer ring.
        float rad2 = rad - borderWidth;
        canvas.drawRoundRect(new RectF(borderWidth, borderWidth, dw-borderWidth, dh-borderWidth),
                rad2, rad2, p);
    }

}
