package lornerix;

import android.graphics.Canvas;
import android.graphics.PointF;

public class RadicalNode extends ExpressionNode {
	
	private ExpressionNode index, radicand;
	
	public void setIndex(ExpressionNode index) {
		this.index = index;
	}
	
	public void setRadicand(ExpressionNode radicand) {
		this.radicand = radicand;
	}

	private float measureGap() {
		return paint.measureText(" ") * 0.6f;
	}

	private float measureTopY() {
		if (index != null)
			return index.getSize().y;
		else
			return -paint.ascent()+paint.descent();
	}

	@Override
	public void layout() {
		float gap = measureGap();
		float width = paint.measureText(" ") * 2.7f;
		float indexBaseline = 0;
		float indexWidth = 0;
		
		if (index != null) {
			index.setScale(getScale());
			index.layout();
			indexBaseline = index.getBaseline();
			indexWidth = index.getSize().x;
		} else
			indexBaseline = -paint.ascent();
		float radicandBaseline = 0;
		
		if (radicand != null) {
			radicand.setScale(getScale() * 0.75f);
			radicand.layout();
			PointF radicandSize = radicand.getSize();
			radicandBaseline = radicand.getBaseline();
			// The radicand is scaled to 3/4, and its baseline is compared with a point 40 % down
			// the index (or a text line when there is none) plus a gap; whichever is lower decides which part is pushed down.
			float radicandY = measureTopY() * 0.4f + gap;
			
			if (radicandY > radicandBaseline) {
			radicand.setPosition(0, radicandY - radicandBaseline);
			if (index != null)
				index.setPosition(radicandSize.x + width, gap);
			baseline = indexBaseline + gap;
			size.y = measureTopY() + gap;
			} else {
				radicand.setPosition(0, 0);
				if (index != null)
					index.setPosition(radicandSize.x + width, radicandBaseline - radicandY + gap);
				baseline = indexBaseline+radicandBaseline-radicandY + gap;
				size.y = measureTopY() + radicandBaseline - radicandY + gap;
			}
			// Total width is the radicand, the fixed sign width of 2.7 spaces and the index.
			size.x = indexWidth + width + radicand.getSize().x;
			
		} else {
			if (index != null)
				index.setPosition(width, gap);
			baseline = indexBaseline+gap;
			size.x = indexWidth + width;
			size.y = measureTopY() + gap;
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		updatePaint();
		if (radicand != null) {
			canvas.save();
			canvas.translate(radicand.getPosition().x, radicand.getPosition().y);
			radicand.draw(canvas);
			canvas.restore();
		}
		
		float indexHeight = measureTopY();
		
		// One tenth of a space is the unit for the sign's strokes: a short tick, a thick
		// downstroke to two thirds of the way below the baseline, a thin upstroke, and the bar
		// along the top.
		float indexWidth = paint.measureText(" ") / 10;
		
		float leftEnd = 0;
		if (radicand != null)
			leftEnd = radicand.getSize().x - 3 * indexWidth;
		float startpointY = 0;
		if (index != null) 
			startpointY = index.getPosition().y;
		startpointY += indexHeight * 0.5f;
		paint.setStrokeWidth(AppHolder.getScale() * 0.9f);
		canvas.drawLine(leftEnd, startpointY, leftEnd + 5 * indexWidth, startpointY - 2 * indexWidth, paint);
		paint.setStrokeWidth(AppHolder.getScale() * 1.8f);
		float vertexY = baseline+(size.y-baseline)/3*2;
		canvas.drawLine(leftEnd + 5 * indexWidth, startpointY - 2 * indexWidth, leftEnd+12*indexWidth, vertexY, paint);
		paint.setStrokeWidth(AppHolder.getScale() * 0.9f);
		canvas.drawLine(leftEnd+12*indexWidth, vertexY, leftEnd+22*indexWidth, 0, paint);
		canvas.drawLine(leftEnd+22*indexWidth, 0, size.x, 0, paint);
		
		if (index != null) {
			canvas.save();
			canvas.translate(index.getPosition().x, index.getPosition().y);
			index.draw(canvas);
			canvas.restore();
		}
	}

}
