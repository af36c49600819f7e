/*
 * Lays out and draws a unary operator with an optional operand; the operator text comes before the
 * operand, or after it when the node is wrapped. layout measures the operator text and places the
 * operand, and draw relies on the stored position and size.
 */
package lornerix;

import android.graphics.Canvas;

public class UnaryNode extends ExpressionNode {
	
	private boolean wrapped = false;
	private ExpressionNode operand;
	private Value operator;
	
	public void setOperand(ExpressionNode operand) {
		this.operand = operand;
	}
	
	public Value getOperator() {
		return operator;
	}

	public void setOperator(Value operator) {
		this.operator = operator;
	}
	
	public void setWrapped(boolean wrapped) {
		this.wrapped = wrapped;
	}
	
	/**
	 * A trailing space separates operator and operand, except with a bracketed operand, a wrapped
	 * node, NOT or NEGATION; in those cases RECIPROC still keeps its space.
	 */
	private String buildOperatorText() {
		String text;
		if (operand instanceof ExpressionBracketNode || wrapped || operator == Value.NOT
				|| operator == Value.NEGATION)
			if (operator == Value.RECIPROC)
				text = super.getOperatorText(operator) + " ";
			else
				text = super.getOperatorText(operator);
		else
			text = super.getOperatorText(operator) + " ";
		return text;
	}

	@Override
	public void layout() {
		updatePaint();
		// Zpracování operátoru.
		String operatorText = buildOperatorText();
		float operatorWidth = measureString(operatorText);
		size.x = operatorWidth;
		float operatorBaseline = getAscent();
		
		// Zpracování operandu.
		float operandBaseline = 0, operandHeight = 0;
		if (operand != null) {
			operand.setScale(getScale());
			operand.layout();
			size.x += operand.getSize().x;
			operandBaseline = operand.getBaseline();
			operandHeight = operand.getSize().y;
		}

		// The larger of the two ascents sets the shared baseline, and the operand moves down so
		// that its baseline matches it.
		baseline = Math.max(operatorBaseline, operandBaseline);
		float baselineToDescent = getDescent();
		
		if (operand != null) {
			float operandShift;
			// When wrapped, the operand sits at x = 0 and draw places the operator text after the
			// operand's width.
			if (!wrapped) {
				operandShift = operatorWidth;
			} else {
				operandShift = 0;
			}
			operand.setPosition(operandShift, baseline-operandBaseline);
		}
		size.y = Math.max(operandHeight, baseline + baselineToDescent);
	}

	@Override
	public void draw(Canvas canvas) {
		float operatorXOrigin = 0;
		if (wrapped && operand != null) operatorXOrigin = operand.getSize().x;
		drawString(canvas, operatorXOrigin, buildOperatorText());
		if (operand != null) {
			canvas.save();
			canvas.translate(operand.getPosition().x, operand.getPosition().y);
			operand.draw(canvas);
			canvas.restore();
		}
	}
}
