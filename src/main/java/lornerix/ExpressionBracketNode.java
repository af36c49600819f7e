package lornerix;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A child node enclosed in parentheses or absolute value bars.
 */
public class ExpressionBracketNode extends ExpressionNode {
    /**
     * Enclosed node.
     */
    private ExpressionNode child;

    /**
     * Whether the closing bracket is drawn.
     */
    private boolean closingShown;

    /**
     * Paint of the brackets.
     */
    private Paint bracketPaint;

    /**
     * Whether bars are drawn instead of parentheses, as for an absolute value |x|.
     */
    private boolean usesBars;

    /**
     * X position of the closing bracket.
     */
    private float closingBracketX;

    /**
     * Returns the child node.
     *
     * @return the child node.
     */
    public ExpressionNode getChild() {
        return child;
    }

    /**
     * Sets the child node.
     *
     * @param child the enclosed node.
     */
    public void setChild(ExpressionNode child) {
        this.child = child;
    }

    /**
     * Returns whether the closing bracket is drawn.
     *
     * @return <tt>true</tt> if the closing bracket is drawn.
     */
    public boolean isClosingShown() {
        return closingShown;
    }

    /**
     * Sets whether the closing bracket is drawn.
     *
     * @param visible <tt>true</tt> to draw the closing bracket.
     */
    public void setClosingShown(boolean visible) {
        closingShown = visible;
    }

    /**
     * Sets whether bars are drawn instead of parentheses.
     *
     * @param usesBars <tt>true</tt> to draw bars.
     */
    public void setUsesBars(boolean usesBars) {
        this.usesBars = usesBars;
    }

    /**
     * Returns the opening bracket.
     *
     * @return the opening bracket.
     */
    private String openingBracket() {
        return usesBars ? "|" : "(";
    }

    /**
     * Returns the closing bracket.
     *
     * @return the closing bracket.
     */
    private String closingBracket() {
        return usesBars ? "|" : ")";
    }

    @Override
    public void layout() {
        updatePaint();

        float gap, brackW, childAsc = 0;

        if (child != null) {
            child.setScale(getScale());
            child.layout();
        }

        StyledNodeBase theme = AppHolder.getTheme();
        int fontSize = (int) (theme.getInt("EXPRESSION_VARIABLE_FONT_SIZE") * getMeasureRatio()
                * scale);
        if (child != null) {
            // Scale the brackets to the child height
            childAsc = child.getSize().y;
            // The bracket font is scaled so its ascent plus descent equals the child's height; a
            // child twice the normal text height doubles the bracket size.
            fontSize = (int) (fontSize / (-this.paint.ascent() + this.paint.descent()) * childAsc);
        }
        if (bracketPaint == null) {
            // The bracket paint is created once; later layouts only change its size, not the
            // colour or typeface taken from the first paint.
            bracketPaint = new Paint(paint);
        }
        bracketPaint.setTextSize(fontSize);
        // Brack positioning
        gap = 0.3f * this.paint.measureText(" ");
        float brackOpeningW = this.bracketPaint.measureText(openingBracket());
        // A hidden closing bracket takes no width and its gap is dropped as well.
        brackW = closingShown ? this.bracketPaint.measureText(closingBracket()) : 0;


        if (child != null) {
            child.setPosition(brackOpeningW + gap, 0);
            closingBracketX = brackOpeningW + gap
                    + child.getSize().x
                    + (closingShown ? gap : 0);
            this.size.x = closingBracketX + brackW;
            this.size.y = child.getSize().y;

            // Baseline of the child
            this.baseline = child.getBaseline();
        } else {
            closingBracketX = brackOpeningW + (closingShown ? gap : 0);
            size.x = closingBracketX + brackW;

            // An empty bracket uses its own font metrics for the baseline and height.
            this.baseline = -this.bracketPaint.ascent();
            this.size.y = baseline + this.bracketPaint.descent();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        float y = baseline;

        canvas.drawText(openingBracket(), 0, y, this.bracketPaint);
        if (child != null) {
            canvas.save();
            canvas.translate(child.getPosition().x, child.getPosition().y);
            child.draw(canvas);
            canvas.restore();
        }

        if (closingShown) {
            // Opening and closing brackets are both drawn on this node's baseline.
            canvas.drawText(closingBracket(), closingBracketX, y, this.bracketPaint);
        }
    }
}
