package lornerix;

import android.graphics.Canvas;

/**
 * A single symbol such as a constant or a function name.
 */
public class ExpressionSymbolNode extends ExpressionNode {

    /**
     * The symbol's button.
     */
    private Value operator;


    /**
     * Set operator for symbol.
     *
     * @param operator the symbol's button.
     */
    public void setOperator(Value operator) {
        this.operator = operator;
    }

    /**
     * Returns the operator as text.
     *
     * @return the operator text.
     */
    private String getOperatorLabel() {
        return super.getOperatorText(operator);
    }

    @Override
    public void layout() {
        updatePaint();
        // A symbol is one line of text, so its baseline is the font ascent and its height adds the
        // descent.
        baseline = getAscent();
        size.x = measureString(getOperatorLabel());
        size.y = baseline + getDescent();
    }

    @Override
    public void draw(Canvas canvas) {
        drawString(canvas, 0, getOperatorLabel());
    }
}
