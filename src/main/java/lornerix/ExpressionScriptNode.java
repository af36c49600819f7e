package lornerix;

import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * An operator with a lowered script, a logarithm's base, and an argument following it.
 */
public class ExpressionScriptNode extends ExpressionNode {
    /**
     * The operator.
     */
    private Value operator;
    /**
     * Node drawn lowered and smaller after the operator.
     */
    private ExpressionNode base;
    /**
     * Node drawn on the baseline after a space.
     */
    private ExpressionNode argument;

    /**
     * Sets the operator.
     *
     * @param operator the operator.
     */
    public void setOperator(Value operator) {
        this.operator = operator;
    }

    /**
     * Sets the base.
     *
     * @param base the base node.
     */
    public void setBase(ExpressionNode base) {
        this.base = base;
    }

    /**
     * Sets the argument.
     *
     * @param argument the argument node.
     */
    public void setArgument(ExpressionNode argument) {
        this.argument = argument;
    }

    @Override
    public void layout() {
        float ascent, descent, scriptH = 0, xbase, xargument, ybase, yargument;
        updatePaint();

        ascent = getAscent();

        size.x = measureString(getOperatorText(operator));
        xbase = 0;
        ybase = 0;

        if (base != null) {
            // The base is drawn at three quarters of this node's scale.
            base.setScale(getScale() * 0.75f);
            base.layout();
            PointF size = base.getSize();
            xbase = this.size.x;
            this.size.x += size.x;
            ybase = base.getSize().y;
        }

        xargument = 0;
        yargument = 0;
        if (argument != null) {
            argument.setScale(getScale());
            argument.layout();
            PointF size2 = argument.getSize();
            // The argument follows the operator and any base after one space.
            xargument = this.size.x + measureString(" ");
            this.size.x = size2.x + xargument;
            yargument = argument.getSize().y;
        }

        // The baseline is the lower of this node's ascent and the argument's baseline, so both
        // share one baseline.
        baseline = Math.max(ascent, argument != null ? argument.getBaseline() : 0.0f);
        descent = baseline + getDescent();


        if (base != null) {
            // The base is lowered so that its top lies 65% of its own ascent above this node's
            // baseline.
            base.setPosition(xbase, baseline - base.getBaseline() * 0.65f);
        }
        if (argument != null) {
            argument.setPosition(xargument, baseline - argument.getBaseline());
        }

        // scriptH is always zero here, so the height is the largest of descent and the two child
        // heights.
        size.y = Math.max(descent, Math.max(ybase + scriptH, scriptH + yargument));
    }

    @Override
    public void draw(Canvas canvas) {
        drawString(canvas, 0, getOperatorText(operator));

        if (base != null) {
            canvas.save();
            canvas.translate(base.getPosition().x,
                    base.getPosition().y);
            base.draw(canvas);
            canvas.restore();
        }

        if (argument != null) {
            canvas.save();
            canvas.translate(argument.getPosition().x,
                    argument.getPosition().y);
            argument.draw(canvas);
            canvas.restore();
        }
    }
}
