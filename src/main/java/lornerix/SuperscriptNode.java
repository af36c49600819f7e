/*
 * Lays out and draws a base expression with an optional superscript to its right, at three
 * quarters of the scale. layout must run before draw, and a base must be set first because both
 * methods dereference it.
 */
package lornerix;

import android.graphics.Canvas;

public class SuperscriptNode extends ExpressionNode {

	private ExpressionNode base;
	private ExpressionNode superscript;

	public void setBase(ExpressionNode base) {
		this.base = base;
	}
	
	public void setSuperscript(ExpressionNode superscript) {
		this.superscript = superscript;
	}

	@Override
	public void layout() {
	updatePaint();
		base.setScale(getScale());
		base.layout();
		float baseBaseline = base.getBaseline();
		float baseWidth = base.getSize().x;
		if (superscript != null) {
			// A gap of 0.2 spaces separates the base from the superscript.
			float gap = paint.measureText(" ") * 0.2f;
			superscript.setScale(getScale() * 0.75f);
			superscript.layout();
			float superscriptBaseline = superscript.getBaseline();
			// The superscript's baseline is compared with a point 65% of the way down to the
			// base's baseline; if the superscript reaches lower, the base moves down by the
			// difference. For example, a base baseline of 20 gives 13, and a superscript baseline
			// of 15 lowers the base by 2 and adds 2 to the height.
			float baseY = baseBaseline * 0.65f;
			if (baseY > superscriptBaseline) {
				base.setPosition(0, 0);
				baseline = baseBaseline;
				size.y = base.getSize().y;
			} else {
				base.setPosition(0, superscriptBaseline - baseY);
				baseline = baseBaseline + superscriptBaseline - baseY;
				size.y = superscriptBaseline + base.getSize().y - baseY;
			}			
			superscript.setPosition(baseWidth+gap,0);
			size.x = baseWidth+gap+superscript.getSize().x;
		} else { 
			base.setPosition(0, 0);
			baseline = baseBaseline;
			size.x = baseWidth;
			size.y = base.getSize().y;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(base.getPosition().x, base.getPosition().y);
		base.draw(canvas);
		canvas.restore();

		if (superscript != null) {
			canvas.save();
			canvas.translate(superscript.getPosition().x, superscript.getPosition().y);
			superscript.draw(canvas);
			canvas.restore();
		}
	}

}
