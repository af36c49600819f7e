/*
 * Fills the inherited key-value store with display colors, spacing and fonts only; no button or
 * calculator entries are set here. ThemeRegistry keeps one instance as its widget theme, and that
 * instance is not among the entries added to the list that getThemes, findTheme and indexOfTheme
 * search.
 */
package lornerix;

import android.graphics.Color;
import android.graphics.Typeface;

/** Special theme used for display line when rendered inside a widget. This theme
 * inherits from default theme.
 */
public class DisplayLineTheme extends DefaultTheme{

    public DisplayLineTheme(){
        super("widgetDisplayLine", null, -1, true);

        int backgroundColor = Color.rgb(200,225,200);

        // These display values repeat the TI-30Xa ones except for a larger gap above the period (5
        // against 2), more space below the number (5 against 4), gray error text and variable font
        // size 14. This constructor also adds no pocket-layout main font entry.
        putInteger("DISPLAY_BACKGROUND_BRIGHTER_COLOR", Color.rgb(220,245,220));
        putInteger("DISPLAY_BACKGROUND_COLOR", backgroundColor);
        putInteger("DISPLAY_FONT_COLOR", Color.rgb(0, 0, 0));
        putInteger("DISPLAY_ERROR_COLOR", Color.GRAY);
        putInt("DISPLAY_BORDER_WIDTH", 2);
        putInt("DISPLAY_MARGIN_X", 8);
        putInt("DISPLAY_MARGIN_Y", 4);
        putInt("DISPLAY_ABOVE_PERIOD_SPACE", 5);
        putInt("DISPLAY_BELOW_PERIOD_SPACE", 0);
        putInt("DISPLAY_ABOVE_FRAC_LINE", 4);
        putInt("DISPLAY_BELOW_FRAC_LINE", 2);
        putInt("DISPLAY_BELOW_NUMBER", 5);
        putString("DISPLAY_FONT_FAMILY", "Arial Narrow");
        putPaint("MAIN_DISPLAY_FONT", Typeface.create("Arial Narrow", Typeface.NORMAL), 18, 1.0f);
        putPaint("ERROR_DISPLAY_FONT", Typeface.create("Arial Narrow", Typeface.NORMAL), 18, 1.0f);
        putPaint("POINTER_DISPLAY_FONT", Typeface.create("Arial Narrow", Typeface.NORMAL), 14, 1.0f);
        Typeface small = Typeface.create("Arial", Typeface.NORMAL);
        putPaint("EXP_DISPLAY_FONT", small, 14, 1.0f);
        putPaint("FRAC_DISPLAY_FONT", small, 14, 1.0f);
        putPaint("FLAGS_DISPLAY_FONT", Typeface.create("Arial", Typeface.NORMAL), 8, 1.0f);
        putString("EXPRESSION_MAIN_FAMILY", "Arial");
        putInt("EXPRESSION_VARIABLE_FONT_SIZE", 14);
        putInt("EXPRESSION_VARIABLE_FONT_COLOR", Color.BLACK);
        putInteger("HYPERLINK_COLOR", Color.rgb(0, 0, 128));
    }

}
