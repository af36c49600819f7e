/*
 * Lays out and draws a number made of up to three parts read from a NumberText: a mantissa in the
 * main paint, an optional stacked fraction with the numerator over the denominator, and an
 * optional exponent, placed left to right. updatePaint derives two smaller paints at 0.7777778 of
 * the main text size, one for the stack and one for the exponent. layout computes the baselines
 * and widths that the draw methods use, so it must run after setContent and before draw. When the
 * content's start mark is not -1, draw underlines the mantissa from that character index to its
 * end.
 */
package lornerix;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ScientificLabel extends ExpressionNode {

	private NumberText content;
	/**
	 * Widths cached by layout; draw advances its x position by them in the order mantissa, gap,
	 * stack, exponent.
	 */
	private float mainWidth, exponentWidth, stackWidth, gapWidth;
	private float underlineY, lineY;
	/**
	 * Vertical positions from layout: baseline2 for the mantissa line, topBaseline, lineY and
	 * bottomBaseline for the fraction, and exponentBaseline, raised, for the exponent digits.
	 */
	private float topBaseline, bottomBaseline, baseline2, exponentBaseline;
	private Paint exponentPaint, stackPaint;
	private Radix theme;

	@Override
	protected void updatePaint() {
		super.updatePaint();
		exponentPaint = new Paint(paint);
		exponentPaint.setTextSize(paint.getTextSize()*0.7777778f);
		stackPaint = new Paint(paint);
		stackPaint.setTextSize(paint.getTextSize()*0.7777778f);
	}

	public void setTheme(Radix theme) {
		this.theme = theme;
	}
	
	public NumberText getContent() {
		return content;
	}

	public void setContent(NumberText content) {
		this.content = content;
	}

	private float measureMainWidth() {
		return paint.measureText(this.content.getMantissa().toString());
	}

	/**
	 * The stack is as wide as the wider of numerator and denominator in stackPaint, so draw can
	 * centre the shorter one.
	 */
	private float measureStackWidth() {
		String num = content.getNumerator().toString();
		String den = content.getDenominator().toString();
		float numWidth = 0, denWidth = 0; 
		if (num != null)
			numWidth = stackPaint.measureText(num);
		if (den != null)
			denWidth = stackPaint.measureText(den);
		return Math.max(numWidth, denWidth);
	}
	
	private float measureGapWidth() {
		return paint.measureText(" ");
	}

	/**
	 * Measures ' × 10 ' plus the exponent in the small paint, and returns 0 for an empty exponent
	 * so no width is reserved.
	 */
	public float measureExponentWidth() {
		if (content.getExponent().length() > 0)
			return exponentPaint.measureText(" × 10 " + content.getExponent().toString());
		else
			return 0;
	}


	@Override
	public void layout() {
		updatePaint();
		// The label is treated as a fraction when the numerator is non-empty.
		boolean rational = content.getNumerator().length() > 0;
		float dense = 0.2f;
		float space = 0.0f;
		// Výpočet rozmìrù
		float topHeight = -stackPaint.ascent();
		float bottomHeight = stackPaint.descent();
		float lineHeight = dense * topHeight;
		float disparity = space * topHeight;
		// The stack holds two small text lines plus a bar whose thickness is 0.2 of the small
		// ascent; with space at 0 the disparity adds nothing. For example, an ascent of 14 and a
		// descent of 4 give 36 + 2.8 = 38.8.
		float stackHeight = (topHeight + bottomHeight)*2 + lineHeight + disparity;
		float ascent = -paint.ascent();
		float descent = paint.descent();
		// Výpočet velikosti a základní linie
		float shift = 0;

		// Výpoèet pozice vnìjších èástí this
		shift += space*ascent;
		baseline2 = shift + ascent;
		shift += ascent + descent;

		if (rational) {
			topBaseline = topHeight;
			lineY = lineHeight + topBaseline + disparity;
			bottomBaseline = topHeight + (lineY + disparity);
		}
		// Pokud má this zlomek a je vyšší než samotná mantisa, zarovnat mantisu na støed zlomku, jinak naopak
		if (rational && stackHeight > shift) {
			size.y = stackHeight;
			// Example: a stack of 38.8 beside a mantissa line of 23 lowers the mantissa baseline
			// by 7.9, centring it against the fraction.
			baseline2 += (stackHeight - shift)/2.0f;
		} else {
			size.y = shift;
			// Otherwise the mantissa line sets the height, and the fraction offsets move down by
			// half the difference so the stack is centred on the line.
			float diff = ( shift - stackHeight ) / 2;
			topBaseline += diff;
			lineY += diff;
			bottomBaseline += diff;
		}
		underlineY = baseline2-ascent;
		// Exponent digits sit 7/20 of the small paint's line height above the mantissa baseline.
		exponentBaseline = baseline2 - (7.0f * (-exponentPaint.ascent() + exponentPaint.descent()) /20);
		mainWidth = 0;
		exponentWidth = 0;
		if (content.getMantissa().toString().length() > 0)
		mainWidth = measureMainWidth();

		stackWidth = measureStackWidth();
		gapWidth = 0;
		// The space between mantissa and fraction is added only when both have width.
		if (stackWidth > 0 && mainWidth > 0)
			gapWidth = measureGapWidth();

		exponentWidth = measureExponentWidth();

		size.x = mainWidth + gapWidth + stackWidth + exponentWidth;
		baseline = baseline2;
	}
	
	private void drawExponent(Canvas canvas, float originX) {
		String exponent = content.getExponent().toString();
		// Číselný exponent se vypisuje jako «× 10» s horním indexem
		if (exponent.length() > 0 && (exponent.charAt(0) == '-' || Character.isDigit(exponent.charAt(0)))) {
			// The prefix uses the mantissa baseline, and the exponent text is drawn right after it
			// at the raised exponentBaseline; any other exponent text is drawn in the main paint
			// after a single space.
			canvas.drawText(" × 10 ", originX, baseline2, exponentPaint);
			canvas.drawText(exponent, originX + exponentPaint.measureText(" × 10 "), exponentBaseline, exponentPaint);
		} else
			canvas.drawText(" " + exponent, originX, baseline2, paint);
	}
	
	@Override
	public void draw(Canvas canvas) {
		float originX = 0;
		// Vykreslení mantisy
		String mantissa = content.getMantissa().toString();
		canvas.drawText(mantissa, originX, baseline2 , paint);
		originX += mainWidth;
		
		//Vykreslení podtržení edité èásti v mantise
		if (content.getStart() != -1) {
			Paint underlinePaint = new Paint(paint);
			underlinePaint.setStrokeWidth(0.9f * AppHolder.getScale());
			
			float start = 0; //mantissa edit start
			// getStart is a character index into the mantissa string; the underline runs from the
			// width of the text before it to the mantissa's end.
			String startString = mantissa.substring(0, content.getStart());
			start += paint.measureText(startString);
			canvas.drawLine(start, underlineY, originX, underlineY, underlinePaint);
		}

		// Vykreslení zlomku (èást stacku). Pokud není napsaný ani jeden výraz, zlomek vynechat
		String stackTop = content.getNumerator().toString();
		String stackBottom = content.getDenominator().toString();
		if (!stackTop.isEmpty() || !stackBottom.isEmpty()) {
			originX += gapWidth;
			float topOrigin = originX;
			if (stackTop != null) {
				float stackTopWidth = stackPaint.measureText(stackTop);
				// Centres the numerator in the stack: a numerator 10 wide in a stack 16 wide
				// starts 3 in.
				topOrigin += (stackWidth - stackTopWidth)/2.0f;
				canvas.drawText(stackTop, topOrigin, topBaseline, stackPaint);
			}
			
			Paint stackLinePaint = new Paint(stackPaint);
			stackLinePaint.setStrokeWidth(0.7f * AppHolder.getScale());
			canvas.drawLine(originX, lineY, originX + stackWidth, lineY, stackLinePaint);
			
			if (stackBottom != null ) {
				float bottomOrigin = originX;
				float stackBottomWidth = stackPaint.measureText(stackBottom);
				bottomOrigin += (stackWidth - stackBottomWidth)/2.0f;
				canvas.drawText(stackBottom, bottomOrigin, bottomBaseline, stackPaint);
			}
			originX += stackWidth;
		}

		// Vykreslení exponentu
		if (content.getExponent().length() > 0) { 
			drawExponent(canvas, originX);
		}
	}
}
