/*
 * Draws or measures one line of text that mixes plain runs with angle-bracket tags switching font
 * family, style, size and baseline offset, inserting backspaces, or naming system drawables as
 * icons. process scans the string once per call, and shared mutable state is reset at the start of
 * each pass. Known tags change the paint or pen position, and anything else is drawn or measured
 * as a segment. draw renders onto a canvas at a baseline, and measureWidth runs the same pass
 * without drawing. A single instance is not safe to drive from two threads at once.
 */
package lornerix;

import android.R;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Low-level renderer of texts containing style markup.
 */
public class TextLayout {
    
    private String text;
    
    private Canvas canvas;
    
    private String defaultFamily;
    
    private String narrowFamily;
    
    private String serifFamily;

    private Typeface typeface;
    
    private Paint textPaint;
    
    private Paint highlightPaint;
    
    private ColorFilter tintFilter;
    
    private int baseSize;
    
    private int baseStyle;
    
    /**
     * Pen position during a pass: x advances after each drawn segment, and y is the current
     * baseline, moved by superscript and subscript tags.
     */
    private float x;
    
    private float y;
    
    private String currentFamily;
    
    private int currentSize;
    
    private int currentStyle;
    
    /**
     * Baseline passed to reset; tags that restore normal size return y here.
     */
    private float originY;
    
    /**
     * Base-size ascent and descent, truncated to whole pixels in reset; icons keep using these
     * even after size tags change the paint.
     */
    private float ascent;
    
    private float descent;
    
    /**
     * Accumulated width in measure mode; reset to 0 each pass and reduced by backspace tags.
     */
    private float width;
    
    /**
     * Shared by all instances and keyed by drawable name, so each system icon is decoded once per
     * process.
     */
    private static Map bitmapCache = new HashMap();
    
    /**
     * Gets value of a static field.
     * @param name The field name.
     * @param aClass The class in which the field is hold.
     * @return The value or -1 on error.
     */
    public static int getStaticIntField(String name, Class aClass) {
        // Reads the field by reflection; getInt ignores its object argument for a static field,
        // and any failure prints the stack trace and yields -1.
        try {
            Field field = aClass.getDeclaredField(name);
            return field.getInt(field);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
    
    /**
     * Resolves a system drawable name to a cached bitmap.
     * @param iconName Name of the resource.
     * @return Loaded bitmap or {@code null}.
     */
    private Bitmap loadIcon(String iconName) {
        int id = getStaticIntField(iconName, R.drawable.class);
        
        // The resource id is looked up before the cache check, so even cached icons pay the
        // reflective lookup.
        Bitmap bitmap = (Bitmap)bitmapCache.get(iconName);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(Resources.getSystem(), id);
            bitmapCache.put(iconName, bitmap);
        }
        return bitmap;
    }
    
    private void applyPaint() {
        // A new Typeface is created from the current family and style each time a tag changes
        // them.
        typeface = Typeface.create(currentFamily, currentStyle);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(currentSize);
    }
    
    public TextLayout(String s, String family, String narrowFamily, String serifFamily, int size, int rgb, Integer highlightRgb, int style) {
        text = s;
        // Null family names fall back to fixed defaults, so the paint always gets a family name.
        this.defaultFamily = family != null ? family : "Arial";
        this.narrowFamily = narrowFamily != null ? narrowFamily : "Arial Narrow";
        this.serifFamily = serifFamily != null ? serifFamily : "Times New Roman";
        baseSize = size;
        baseStyle = style;
        // The highlight paint exists only when a highlight colour is given; drawSegment uses that
        // null check to decide whether to fill a background behind text.
        if (highlightRgb != null) {
            highlightPaint = new Paint();
            highlightPaint.setFilterBitmap(true);
            highlightPaint.setColor(highlightRgb);
        }
        // A multiply of 0 plus an add of rgb turns every icon pixel into the text colour while
        // keeping its alpha, so icons render as solid silhouettes.
        tintFilter = new LightingColorFilter(0x000000, rgb);
        
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(rgb);
    }
    
    private void reset(float xo, float yo) {
        currentFamily = defaultFamily;
        currentStyle = baseStyle;
        currentSize = baseSize;
        applyPaint();
        
        x = xo;
        originY = yo;
        // Metrics are taken at the base size and truncated, e.g. an ascent of -18.6 is stored as
        // 18.
        ascent = (int)(-textPaint.ascent());
        descent = (int)textPaint.descent();
        y = originY;
        width = 0; 
    }
    
    /**
     * Applies a style markup tag.
     * @param markup Markup to apply.
     * @return True if accepted/known markup tag.
     */
    private boolean applyMarkup(String markup) {
        // Tags match case-insensitively; any tag not listed below returns false and is then drawn
        // or measured as literal text.
        markup = markup.toLowerCase();
        if (markup.equals("<u>")) {
            currentFamily = "Arial";
            // Typeface.NORMAL is 0, so the OR leaves baseStyle as it is; the italic tag adds the
            // italic bit instead.
            currentStyle = baseStyle | Typeface.NORMAL;
            applyPaint();
        } else if (markup.equals("<n>") || markup.equals("</i>")) {
            currentFamily = defaultFamily;
            currentStyle = baseStyle | Typeface.NORMAL;
            applyPaint();
        } else if (markup.equals("<nar>")) {
            currentFamily = narrowFamily;
            currentStyle = baseStyle | Typeface.NORMAL;
            applyPaint();
        } else if (markup.equals("<i>")) {
            currentFamily = serifFamily;
            currentStyle = baseStyle | Typeface.ITALIC;
            applyPaint();
        } else if (markup.equals("<p>") || markup.equals("</sup>") || markup.equals("</sub>")) {
            // Restores the base size and the original baseline, ending any superscript, subscript
            // or big run.
            currentSize = baseSize;
            applyPaint();
            y = originY;
        } else if (markup.equals("<sup1>")) {
            // Superscript at 80 % size: the baseline is raised by the base ascent and lowered by
            // 90 % of the smaller ascent; with ascents of 19 and 15, y = originY - 19 + 13, six
            // pixels up.
            currentSize = baseSize * 4 / 5;
            applyPaint();
            y = (originY - ascent) + (int)(-textPaint.ascent() * 9 / 10);
        } else if (markup.equals("<sub1>")) {
            currentSize = baseSize * 4 / 5;
            applyPaint();
            y = originY;

        } else if (markup.equals("<sup2>") || markup.equals("<sup>")) {
            currentSize = baseSize * 3 / 4;
            applyPaint();
            // Smaller superscript at 75 % size, its top aligned with the base-size top: y =
            // originY - baseAscent + smallAscent.
            y = (originY - ascent) + (int)(-textPaint.ascent());
        } else if (markup.equals("<sub2>") || markup.equals("<sub>")) {
            currentSize = baseSize * 3 / 4;
            applyPaint();
            // Subscript drops the baseline by one sixth of the smaller ascent; at an ascent of 15
            // that is 2 px.
            y = originY + (int)(-textPaint.ascent() / 6);
        } else if (markup.equals("<big>")) {
            currentSize = baseSize * 3 / 2;
            applyPaint();
            y = originY;
        } else if (markup.equals("<bs>")) {
            // Moves left by one space of the current font; in measure mode this subtracts from
            // width, so it also narrows the measured result.
            float backH = textPaint.measureText(" ");
            x -= backH;
            width -= backH;
        } else if (markup.equals("<bs2>")) {
            float backH = textPaint.measureText(" ") / 2f;
            x -= backH;
            width -= backH;
        } else {
            return false;
        }
        return true;
    }
    
    /**
     * Draws an icon or text segment at the current position.
     * @param segment Icon tag or plain text.
     */
    private void drawSegment(String segment) {
        if (segment.startsWith("<icon:")) {
            Bitmap bitmap = loadIcon(segment.substring(6, segment.indexOf('>')));
            BitmapDrawable drawable = new BitmapDrawable(null, bitmap);
            // Icons are 1.4 em wide and extend 0.2 em above the ascent and below the descent; with
            // ascent 15 and descent 4, em is 19, the margin 3.8 and the width 26.6.
            float emSize = descent + ascent;
            float margin = emSize / 2f * 0.39999998f;
            drawable.setBounds((int)x, (int)(y - ascent - margin), (int)(x + emSize * 1.4f), (int)(y + descent + margin));
            drawable.setColorFilter(tintFilter);
            drawable.draw(canvas);
            x += emSize * 1.4f;
        } else {
            float length = textPaint.measureText(segment);
            if (highlightPaint != null) {
                // Fills the current font's ascent-to-descent band behind the run before the text
                // itself is drawn on top.
                canvas.drawRect(x, y - -textPaint.ascent(), x + length, y + textPaint.descent(), highlightPaint);
            }
            canvas.drawText(segment, x, y, textPaint);
            x += length;
        }
    }
    
    /**
     * Adds the width of an icon or text segment to the measured width.
     * @param segment Icon tag or plain text.
     */
    private void measureSegment(String segment) {
        if (segment.startsWith("<icon:")) {
            // Same 1.4 em width as drawSegment, so measured and drawn widths agree for icons.
            width += (descent + ascent) * 1.4f;
        } else {
            width += textPaint.measureText(segment);
        }
    }
    
    private static final int DRAW = 0;
    private static final int MEASURE = 1;
    
    /**
     * Splits the text into markup tags and plain segments, applies known tags and draws or measures the rest.
     * @param xo Start x.
     * @param yo Baseline y.
     * @param mode {@link #DRAW} or {@link #MEASURE}.
     */
    private void process(float xo, float yo, int mode) {
        reset(xo, yo);
        for (int index = 0; index < text.length();) {
            // A part that starts with '<' runs through the next '>', inclusive, and an unclosed
            // one runs to the end of the text; any other part runs up to the next '<'.
            boolean markup = text.charAt(index) == '<';
            int index2 = index + 1;
            for (; index2 < text.length(); index2++) {
                if (markup) {
                    if (text.charAt(index2) == '>') {
                        index2++;
                        break;
                    }
                } else {
                    if (text.charAt(index2) == '<') {
                        break;
                    }
                }
            }
            String part = text.substring(index, index2);
            // Plain text is never treated as a tag, and unknown tags, including icon tags, fall
            // through to draw or measure.
            boolean handled = markup ? applyMarkup(part) : false;
            if (!handled) {
                if (mode == DRAW) {
                    drawSegment(part);
                } else if (mode == MEASURE) {
                    measureSegment(part);
                }
            }
            index = index2;
        }
    }
    
    public void draw(Canvas canvas, float x, float y) {
        // The canvas is held only for this pass and then cleared.
        this.canvas = canvas;
        process(x, y, DRAW);
        this.canvas = null;
    }
    
    public float measureWidth() {
        // Measures from origin 0 using the same pass as draw, so tag-driven font and backspace
        // changes are included.
        process(0, 0, MEASURE);
        return width;
    }

    public float getAscent() {
        // Resets the style to the base font and the pen to the origin, so the returned values are
        // base-size metrics.
        reset(0, 0);
        return ascent;
    }

    public float getDescent() {
        reset(0, 0);
        return descent;
    }

    /**
     * Same splitting as process; only text outside tags is uppercased, e.g. "a<i>b" becomes
     * "A<i>B", so tags still match.
     */
    public static String uppercaseOutsideTags(String text) {
        StringBuffer buffer = new StringBuffer();
        for (int index = 0; index < text.length();) {
            boolean markup = text.charAt(index) == '<';
            int index2 = index + 1;
            for (; index2 < text.length(); index2++) {
                if (markup) {
                    if (text.charAt(index2) == '>') {
                        index2++;
                        break;
                    }
                } else {
                    if (text.charAt(index2) == '<') {
                        break;
                    }
                }
            }
            String part = text.substring(index, index2);
            if (!markup) {
                part = part.toUpperCase();
            }
            buffer.append(part);
            index = index2;
        }
        return buffer.toString();
    }

}
