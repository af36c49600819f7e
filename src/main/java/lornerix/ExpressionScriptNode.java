package lornerix;

import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * An operator with a raised script and an argument following it.
 */
public class ExpressionScriptNode extends ExpressionNode {
    /**
     * The operator.
     */
    private Value operator;
    /**
     * Node drawn raised and smaller after the operator.
     */
    private ExpressionNode superscript;
    /**
     * Node drawn on the baseline after a space.
     */
    private ExpressionNode subscript;

    /**
     * Sets the operator.
     *
     * @param operator the operator.
     */
    public void setOperator(Value operator) {
        this.operator = operator;
    }

    /**
     * Sets the superscript.
     *
     * @param superscript the superscript node.
     */
    public void setSuperscript(ExpressionNode superscript) {
        this.superscript = superscript;
    }

    /**
     * Sets the subscript.
     *
     * @param subscript the subscript node.
     */
    public void setSubscript(ExpressionNode subscript) {
        this.subscript = subscript;
    }

    @Override
    public void layout() {
        float ascent, descent, scriptH = 0, xsuper, xsub, ysuper, ysub;
        updatePaint();

        ascent = getAscent();

        size.x = measureString(getOperatorText(operator));
        xsuper = 0;
        ysuper = 0;

        if (superscript != null) {
            // Scripts are drawn at three quarters of this node's scale.
            superscript.setScale(getScale() * 0.75f);
            superscript.layout();
            PointF size = superscript.getSize();
            xsuper = this.size.x;
            this.size.x += size.x;
            ysuper = superscript.getSize().y;
        }

        xsub = 0;
        ysub = 0;
        if (subscript != null) {
            subscript.setScale(getScale());
            subscript.layout();
            PointF size2 = subscript.getSize();
            // The argument follows the operator and any superscript after one space.
            xsub = this.size.x + measureString(" ");
            this.size.x = size2.x + xsub;
            ysub = subscript.getSize().y;
        }

        // The baseline is the lower of this node's ascent and the argument's baseline, so both
        // share one baseline.
        baseline = Math.max(ascent, subscript != null ? subscript.getBaseline() : 0.0f);
        descent = baseline + getDescent();


        if (superscript != null) {
            // The superscript is raised so that its baseline lies 65% of its own ascent above this
            // node's baseline.
            superscript.setPosition(xsuper, baseline - superscript.getBaseline() * 0.65f);
        }
        if (subscript != null) {
            subscript.setPosition(xsub, baseline - subscript.getBaseline());
        }

        // scriptH is always zero here, so the height is the largest of descent and the two child
        // heights.
        size.y = Math.max(descent, Math.max(ysuper + scriptH, scriptH + ysub));
    }

    @Override
    public void draw(Canvas canvas) {
        drawString(canvas, 0, getOperatorText(operator));

        if (superscript != null) {
            canvas.save();
            canvas.translate(superscript.getPosition().x,
                    superscript.getPosition().y);
            superscript.draw(canvas);
            canvas.restore();
        }

        if (subscript != null) {
            canvas.save();
            canvas.translate(subscript.getPosition().x,
                    subscript.getPosition().y);
            subscript.draw(canvas);
            canvas.restore();
        }
    }
}
