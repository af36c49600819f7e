/*
 * Lays out and draws a radical sign with an optional index and an optional radicand, both child
 * ExpressionNodes given through setters. layout must run before draw: it scales and lays out the
 * children, stores their positions, and sets this node's baseline and size, which draw reads to
 * place the children and shape the sign. The index is laid out at three quarters of this node's
 * scale and sits at the left. The radicand sits after the index plus a sign width of 2.7 spaces,
 * lowered by a gap so the overbar at y = 0 clears it.
 */
package lornerix;

import android.graphics.Canvas;
import android.graphics.PointF;

public class RadicalNode extends ExpressionNode {
	
	private ExpressionNode radicand, index;
	
	public void setRadicand(ExpressionNode radicand) {
		this.radicand = radicand;
	}
	
	public void setIndex(ExpressionNode index) {
		this.index = index;
	}

	/**
	 * Vertical gap between the overbar and the radicand's top, 0.6 of a space width; it also sets
	 * how far the index and radicand are offset from each other.
	 */
	private float measureGap() {
		return paint.measureText(" ") * 0.6f;
	}

	/**
	 * Height the sign must cover: the radicand's laid-out height, or the paint's ascent plus
	 * descent when there is no radicand, so an empty radical still spans one text line.
	 */
	private float measureTopY() {
		if (radicand != null)
			return radicand.getSize().y;
		else
			return -paint.ascent()+paint.descent();
	}

	@Override
	public void layout() {
		float gap = measureGap();
		float width = paint.measureText(" ") * 2.7f;
		float radicandBaseline = 0;
		float radicandWidth = 0;
		
		if (radicand != null) {
			radicand.setScale(getScale());
			radicand.layout();
			radicandBaseline = radicand.getBaseline();
			radicandWidth = radicand.getSize().x;
		} else
			radicandBaseline = -paint.ascent();
		float indexBaseline = 0;
		
		if (index != null) {
			index.setScale(getScale() * 0.75f);
			index.layout();
			PointF indexSize = index.getSize();
			indexBaseline = index.getBaseline();
			// The index is scaled to 3/4, and its baseline is compared with a point 40 % down
			// the radicand (or a text line when there is none) plus a gap; whichever is lower
			// decides which part is pushed down.
			float indexY = measureTopY() * 0.4f + gap;
			
			// Example: with a top height of 20 and a gap of 3, indexY is 11. An index baseline of
			// 8 lowers the index by 3 and leaves the radicand at the gap, while a baseline of 14
			// keeps the index at the top and lowers the radicand by 3 more.
			if (indexY > indexBaseline) {
			index.setPosition(0, indexY - indexBaseline);
			if (radicand != null)
				radicand.setPosition(indexSize.x + width, gap);
			baseline = radicandBaseline + gap;
			size.y = measureTopY() + gap;
			} else {
				index.setPosition(0, 0);
				if (radicand != null)
					radicand.setPosition(indexSize.x + width, indexBaseline - indexY + gap);
				baseline = radicandBaseline+indexBaseline-indexY + gap;
				size.y = measureTopY() + indexBaseline - indexY + gap;
			}
			// Total width is the index, the fixed sign width of 2.7 spaces and the radicand.
			size.x = radicandWidth + width + index.getSize().x;
			
		} else {
			if (radicand != null)
				radicand.setPosition(width, gap);
			baseline = radicandBaseline+gap;
			size.x = radicandWidth + width;
			size.y = measureTopY() + gap;
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		updatePaint();
		if (index != null) {
			canvas.save();
			canvas.translate(index.getPosition().x, index.getPosition().y);
			index.draw(canvas);
			canvas.restore();
		}
		
		float radicandHeight = measureTopY();
		
		// Stroke offsets are in tenths of a space width; the sign's tip ends 22 units right of
		// leftEnd, where the overbar starts and runs to the full width.
		float strokeUnit = paint.measureText(" ") / 10;
		
		float leftEnd = 0;
		if (index != null)
			leftEnd = index.getSize().x - 3 * strokeUnit;
		float startpointY = 0;
		if (radicand != null) 
			startpointY = radicand.getPosition().y;
		// The short left stroke starts halfway down the radicand, measured from its top position,
		// or from 0 when there is no radicand.
		startpointY += radicandHeight * 0.5f;
		paint.setStrokeWidth(AppHolder.getScale() * 0.9f);
		canvas.drawLine(leftEnd, startpointY, leftEnd + 5 * strokeUnit, startpointY - 2 * strokeUnit, paint);
		paint.setStrokeWidth(AppHolder.getScale() * 1.8f);
		// The lowest point of the V lies two thirds of the way from the baseline to the bottom
		// edge; for example, a baseline of 30 and a height of 36 give 34.
		float vertexY = baseline+(size.y-baseline)/3*2;
		canvas.drawLine(leftEnd + 5 * strokeUnit, startpointY - 2 * strokeUnit, leftEnd+12*strokeUnit, vertexY, paint);
		paint.setStrokeWidth(AppHolder.getScale() * 0.9f);
		canvas.drawLine(leftEnd+12*strokeUnit, vertexY, leftEnd+22*strokeUnit, 0, paint);
		canvas.drawLine(leftEnd+22*strokeUnit, 0, size.x, 0, paint);
		
		if (radicand != null) {
			canvas.save();
			canvas.translate(radicand.getPosition().x, radicand.getPosition().y);
			radicand.draw(canvas);
			canvas.restore();
		}
	}

}
