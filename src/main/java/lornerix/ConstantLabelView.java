/*
 * Draws a constant's symbol centered in a box at least as wide as the dialog's shared symbol
 * width, in the theme's display font at the dialog's text size. onMeasure records the baseline
 * that onDraw uses, so drawing relies on a prior measure pass.
 */
package lornerix;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class ConstantLabelView extends View {
	
	public ConstantLabelView(ConstantDialog dialog, Context context) {
		super(context);
		this.dialog = dialog;
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	 
		// Measure text
		String fontName = AppHolder.getTheme().getString("DISPLAY_FONT_FAMILY");
	
		TextLayout layout;
		layout = new TextLayout(text, fontName, fontName, fontName, dialog.textSize, 0, null, 1);

		// Width is the larger of the shared width and the text's own width, plus padding: text of
		// 25 px with textWidth 40 and paddings 5 and 10 gives 55 px.
		int measuredWidth = Math.max(dialog.textWidth, (int)layout.measureWidth());
		measuredWidth += getPaddingLeft() + getPaddingRight();
		baseline = layout.getAscent(); 
		int measuredHeight = (int)(baseline + layout.getDescent());
		measuredHeight += getPaddingTop() + getPaddingBottom();

		setMeasuredDimension(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Text painting
		String fontName = AppHolder.getTheme().getString("DISPLAY_FONT_FAMILY");
		
		int color = getResources().getColor(android.R.color.black);
		TextLayout layout = new TextLayout(text, fontName, fontName, fontName, dialog.textSize, color, null, 
				1);
		
		float textWidth = layout.measureWidth();
		
		// Centers the text between the paddings: with width 55, paddings 5 and 10 and text 25,
		// textX is 5 + (40 - 25) / 2 = 12.5.
		float textX = getPaddingLeft() + ((getWidth() - getPaddingLeft() - getPaddingRight()) - textWidth)/2;
		float textY = baseline + getPaddingTop();
		
		layout.draw(canvas, textX, textY);
	}
	
	/** Text to display. */
	String text;
	
	/** Baseline computed in onMeasure. */
	float baseline;
	
	final ConstantDialog dialog;
}
