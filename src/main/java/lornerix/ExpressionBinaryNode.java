package lornerix;

import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * An operator between a left and a right operand.
 */
public class ExpressionBinaryNode extends ExpressionNode {
    /**
     * Left operand.
     */
    private ExpressionNode left;
    /**
     * Right operand.
     */
    private ExpressionNode right;
    /**
     * Operator between the operands.
     */
    private Value operator;

    /**
     * Set left child.
     *
     * @param left the left to set
     */
    public void setLeft(ExpressionNode left) {
        this.left = left;
    }

    /**
     * Set operator.
     *
     * @param operator the operator to set
     */
    public void setOperator(Value operator) {
        this.operator = operator;
    }

    /**
     * Set right child.
     *
     * @param right the right to set
     */
    public void setRight(ExpressionNode right) {
        this.right = right;
    }

    private String getOperatorLabel() {
        // The EMPTY operator joins operands as a list with a comma instead of a spaced operator.
        return operator == Value.EMPTY ? ", " : " " + super.getOperatorText(operator) + " ";
    }

    @Override
    public void layout() {
        // heights and baselines of the operands
        float yw = 0, yl = 0, yr = 0, yrw = 0, descent, ascent;
        updatePaint();

        size.x = 0;
        // layout left node
        if (left != null) {
            left.setScale(getScale());
            left.layout();
            size.x += left.getSize().x;
            yl = left.getBaseline();
            yw = left.getSize().y;
        }
        size.x += measureString(getOperatorLabel());

        float opW = size.x;
        ascent = getAscent();
        // layout right node
        if (right != null) {
            right.setScale(getScale());
            right.layout();

            PointF tmp = right.getSize();
            // The right operand starts right after the operator label.
            opW = size.x;
            size.x += tmp.x;

            yr = right.getBaseline();
            yrw = right.getSize().y;
        }

        // All parts are aligned on the deepest baseline among the operands and the operator text.
        baseline = Math.max(yl, Math.max(ascent, yr));
        descent = baseline + getDescent();

        // setting offsets
        if (left != null) {
            left.setPosition(0, baseline - left.getBaseline());
        }
        if (right != null) {
            right.setPosition(opW, baseline - right.getBaseline());
        }

        // The height includes how far the operands were moved down to align baselines.
        size.y = Math.max(yw + baseline - yl, Math.max(descent, yrw + baseline - yr));
    }

    @Override
    public void draw(Canvas canvas) {
        float opW = 0;
        if (left != null) {
            canvas.save();
            canvas.translate(left.getPosition().x, left.getPosition().y);
            left.draw(canvas);
            canvas.restore();
            opW = left.getSize().x;
        }

        drawString(canvas, opW, getOperatorLabel());

        if (right != null) {
            canvas.save();
            canvas.translate(right.getPosition().x, right.getPosition().y);
            right.draw(canvas);
            canvas.restore();
        }
    }
}
