/*
 * Holds a named style definition with a priority, as a map from string keys to Integer, Float,
 * String and Paint values, and declares abstract drawing hooks that subclasses implement for
 * panels, buttons, labels, displays and the calculator background. A variant value is stored under
 * the attribute name plus '_' plus the style's string form, and the variant getters try that key
 * before falling back to the plain attribute name. getInteger, getFloat and getString return null,
 * and getInt and getIntFor return -1, when the key is missing or holds another type. The Paint
 * getters return a copy whose text size is multiplied by AppHolder.getScale(), so stored paints
 * keep unscaled sizes.
 */
package lornerix;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;

import cz.syredex.view.CalculatorView;

import java.util.HashMap;
import java.util.Map;

public abstract class StyledNodeBase {
	
	private String name, text;
	private int priority;
	private boolean visible;
	/**
	 * A single map shared by values of every type, keyed by attribute name or by name plus '_'
	 * plus a style for variants.
	 */
	private Map styles;
	
	public StyledNodeBase(String name, String text, int priority, boolean visible) {
		this.name = name;
		this.text = text;
		this.priority = priority;
		this.visible = visible;
		this.styles = new HashMap();
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public int getPriority() {
		return priority;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	protected Paint createFontPaint() {
		Paint result = new Paint();
		result.setFlags(Paint.ANTI_ALIAS_FLAG);
		return result;
	}
	
	/**
	 * Builds the expression paint from the EXPRESSION_MAIN_FAMILY string, the
	 * EXPRESSION_VARIABLE_FONT_SIZE looked up for the given layout and scaled to the screen, and
	 * EXPRESSION_VARIABLE_FONT_COLOR; when no color is stored, the Paint default color is kept.
	 */
	public Paint createPaint(String family1, String family2, String woldText, ScreenLayout style) {
		Paint paint = null;
		String family = getString("EXPRESSION_MAIN_FAMILY");
		int fontSize = getIntFor("EXPRESSION_VARIABLE_FONT_SIZE", style);
		Integer color = getInteger("EXPRESSION_VARIABLE_FONT_COLOR");
		paint = createFontPaint();
		paint.setTypeface(Typeface.create(family, Typeface.NORMAL));
		paint.setTextSize(fontSize * AppHolder.getScale());
		if (color != null)
			paint.setColor(color.intValue());
		return paint;
	}
	
	public Integer getInteger(String key) {
		Integer result;
		Object value = styles.get(key);
		if (value != null && value instanceof Integer)
			result = (Integer)value;
		else
			result = null;
		return result;
	}
	
	/**
	 * Lookup order: first the style-specific key. For CBS_MAIN and CBS_EXTENDED, the next try is
	 * the plain name. For any other style, the next try is the CBS_MAIN variant when isMercuryPI
	 * is true, otherwise the CBS_EXTENDED variant, and then the plain name. For example, another
	 * style with isMercuryPI false tries name_CBS_EXTENDED before name.
	 */
	public Integer getIntegerFor(String attributeName, ButtonStyle style, boolean isMercuryPI) {
		Integer result;
		Object value = styles.get(attributeName + "_" + style);
		if (value != null && value instanceof Integer)
			result = (Integer)value;
		else {
			if ((style == ButtonStyle.CBS_MAIN) || (style == ButtonStyle.CBS_EXTENDED)) {
				result = (Integer)styles.get(attributeName);
			} else {
				ButtonStyle secondaryStyle;
				if (isMercuryPI)
					secondaryStyle = ButtonStyle.CBS_MAIN;
				else
					secondaryStyle = ButtonStyle.CBS_EXTENDED;
				value = styles.get(attributeName + "_" + secondaryStyle);
				if (value != null && value instanceof Integer)
					result = (Integer)value;
				else
					result = (Integer)styles.get(attributeName);
			}
		}
		return result;
	}
	
	protected void putInteger(String key, Integer value) {
		styles.put(key, value);
		
	}

	protected void putIntegerFor(String key, ButtonStyle style, Integer value) {
		styles.put(key + "_" + style, value);
	}
	
	public Paint getPaintCopy(String key) {
		Paint result = null;
		Paint paint = (Paint) styles.get(key);
		if (paint != null && paint instanceof Paint) {
			result = new Paint(paint);
			// Scaling is applied only to the copy, so repeated calls each get the stored size
			// times the scale.
			result.setTextSize(paint.getTextSize() * AppHolder.getScale());
		}
		return result;
	}
	
	public Paint getPaintFor(String attributeName, ScreenLayout style) {
		Paint result = null;
		Paint paint = (Paint) styles.get(attributeName + "_" + style);
		// Falls back to the paint stored under the plain attribute name when no layout-specific
		// paint exists.
		if (paint == null || !(paint instanceof Paint)) 
			paint = (Paint) styles.get(attributeName);
		if (paint != null && paint instanceof Paint) {
			result = new Paint(paint);
			result.setTextSize(paint.getTextSize() * AppHolder.getScale());
		}
		return result;
	}
	
	/**
	 * Stored paints keep the unscaled size; getPaintCopy and getPaintFor apply the screen scale
	 * when they are read.
	 */
	protected void putPaint(String attributeName, Typeface tf, int size, float scaleX) {
		Paint paint = new Paint();
		paint.setTypeface(tf);
		paint.setTextSize(size);
		paint.setTextScaleX(scaleX);
		paint.setAntiAlias(true);
		styles.put(attributeName, paint);
	}
	
	protected void putPaintFor(String attributeName, Typeface tf, int size, float scaleX, ScreenLayout style) {
		StringBuilder key = new StringBuilder();
		key.append(attributeName);
		key.append("_");
		key.append(style.toString());
		putPaint(key.toString(), tf, size, scaleX);
	}
	
	public int getInt(String key) {
		int result;
		Object value = styles.get(key);
		if (value != null && value instanceof Integer)
			result = ((Integer)value).intValue();
		else
			result = -1;
		return result;
	}
	
	protected void putInt(String key, int value) {
		styles.put(key, value);
	}
	
	/**
	 * Tries the layout-specific key, then the plain name, and returns -1 when neither holds an
	 * Integer.
	 */
	public int getIntFor(String attributeName, ScreenLayout style) {
		int result;
		Object value = styles.get(attributeName + "_" + style);
		if (value != null && value instanceof Integer)
			result = ((Integer)value).intValue();
		else {
			value = styles.get(attributeName);
			if (value != null && value instanceof Integer)
				result = ((Integer)value).intValue();
			else
				result = -1;
		}
		return result;
	}
	
	protected void putIntFor(String attributeName, ScreenLayout style, int value) {
		styles.put(attributeName + "_" + style, value);
	}
	
	public Float getFloat(String key) {
		Float result;
		Object value = styles.get(key);
		// Any stored Number is accepted and converted, so an int stored under the key reads back
		// as a float.
		if (value != null && value instanceof Number)
			result = ((Number)value).floatValue();
		else
			result = null;
		return result;
	}
	
	/**
	 * Float variants are keyed with the enum's name(), while the Integer, int and Paint variants
	 * concatenate the style object into the key.
	 */
	public Float getFloatFor(String attributeName, Value style) {
		Float result;
		result = getFloat(attributeName + "_" + style.name());
		return result;
	}
	
	protected void putFloat(String key, float value) {
		styles.put(key, value);
	}
	
	protected void putFloatFor(String key, Value style, float value) {
		styles.put(key + "_" + style.name(), value);
	}
	
	public String getString(String key) {
		String result;
		Object value = styles.get(key);
		if (value != null && value instanceof String)
			result = (String)value;
		else 
			result = null;
		return result;
	}
	
	protected void putString(String key, String value) {
		styles.put(key, value);
	}

	/**
	 * Short overloads that delegate to the typed put methods, so subclasses can fill the map with
	 * briefer calls.
	 */
	protected void put(String key, int value) {
		putInteger(key, value);
	}

	protected void put(String key, ButtonStyle style, int value) {
		putIntegerFor(key, style, value);
	}

	protected void putInt(String key, ScreenLayout style, int value) {
		putIntFor(key, style, value);
	}

	protected void putPaint(String attributeName, Typeface tf, int size, float scaleX, ScreenLayout style) {
		putPaintFor(attributeName, tf, size, scaleX, style);
	}

	protected void putFloat(String key, Value style, float value) {
		putFloatFor(key, style, value);
	}

	public abstract PointF getGroupTitleAnchor(DisplayView parent);
	public abstract void drawPanelBackground(Canvas canvas, BorderedView parent);
	public abstract void drawButtonGroup(Canvas canvas, DisplayView parent);
	public abstract void drawButtonBackground(Canvas canvas, CalcButton2 parent);
	public abstract void drawButtonLabel(Canvas canvas, ButtonLabelView parent);
	public abstract void drawDisplayDecoration(Canvas canvas, CalculatorDisplay parent);
	public abstract void drawCalculatorBackground(Canvas canvas, CalculatorView parent);
	public abstract void drawButtonBorder(Canvas canvas, CalcButton2 parent);
	public abstract void drawButtonText(Canvas canvas, CalcButton2 parent);

}
