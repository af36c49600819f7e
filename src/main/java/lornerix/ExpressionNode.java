package lornerix;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;

/**
 * A node of the expression tree. Each node lays itself out, knows its size,
 * position and baseline, and draws itself.
 */
public abstract class ExpressionNode {
    /**
     * Position of the node relative to its parent.
     */
    protected PointF position;
    /**
     * Size of this node.
     */
    protected PointF size;
    /**
     * Position of the baseline from the top of the node.
     */
    protected float baseline;
    /**
     * Stored but not read anywhere in this class.
     */
    private ExpressionNode parent;
    /**
     * Scale factor, 1 by default.
     */
    protected float scale;
    protected Paint paint;

    public ExpressionNode() {
        size = new PointF(0, 0);
        position = new PointF(0, 0);
        scale = 1;
        // updatePaint must run in the constructor because subclasses read paint metrics during
        // layout.
        updatePaint();
    }

    /**
     * Sets the parent node.
     *
     * @param parent the parent node
     */
    public void setParent(ExpressionNode parent) {
        this.parent = parent;
    }

    /**
     * Returns the position of the node relative to its parent.
     *
     * @return the position
     */
    public PointF getPosition() {
        return position;
    }

    /**
     * Sets the position of the node relative to its parent.
     *
     * @param x horizontal position
     * @param y vertical position
     */
    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;
    }

    /**
     * Returns the size of the node.
     *
     * @return the size
     */
    public PointF getSize() {
        return size;
    }

    /**
     * Returns the scale of the node.
     *
     * @return the scale
     */
    public float getScale() {
        return scale;
    }

    /**
     * Sets the scale and updates the paint.
     * @param scale Render scale
     */
    public void setScale(float scale) {
        this.scale = scale;
        updatePaint();
    }

    /**
     * Returns the baseline.
     *
     * @return Position of baseline from top of glyphs.
     */
    public float getBaseline() {
        return baseline;
    }

    /**
     * Returns the text shown for the given button in an expression.
     *
     * @param label the button
     * @return the operator text
     */
    protected String getOperatorText(Value label) {
        return Messages.getMessage("expression." + label.name(), new Object[0]);
    }

    /**
     * Returns the measure ratio.
     *
     * @return Measure factor
     */
    protected float getMeasureRatio() {
        return AppHolder.getScale();
    }

    /**
     * Updates the paint, i.e. sets font size, color and typeface from the theme.
     */
    protected void updatePaint() {
        StyledNodeBase theme = AppHolder.getTheme();
        // Font size is the theme size times the screen measure ratio times the node scale,
        // truncated to whole pixels; 20 × 1.5 × 0.75 gives 22.
        int fontSize = (int) (theme.getInt("EXPRESSION_VARIABLE_FONT_SIZE") * getMeasureRatio() * scale);
        String fontFamily = theme.getString("EXPRESSION_MAIN_FAMILY");
        int fontColor = theme.getInteger("EXPRESSION_VARIABLE_FONT_COLOR");

        Typeface face = Typeface.create(fontFamily, Typeface.NORMAL);

        if (paint == null) {
            paint = new Paint();
        }
        paint.setTypeface(face);
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);
        paint.setColor(fontColor);
    }

    /**
     * Computes the size and the positions of this node and its children.
     */
    public abstract void layout();

    /**
     * Draws the node.
     *
     * @param canvas Canvas to draw on.
     */
    public abstract void draw(Canvas canvas);

    /**
     * Measures the width of a string.
     *
     * @param label Text to measure.
     * @return width of the text.
     */
    protected float measureString(String label) {
        StyledNodeBase theme = AppHolder.getTheme();
        // Uses the same size formula as updatePaint, so measured and drawn widths match the paint
        // used for ascent and descent.
        int fontSize = (int) (theme.getInt("EXPRESSION_VARIABLE_FONT_SIZE") * getMeasureRatio() * scale);
        String fontFamily = theme.getString("EXPRESSION_MAIN_FAMILY");

        TextLayout layout = new TextLayout(label, fontFamily, fontFamily, fontFamily, fontSize, Color.BLACK, null, 0);
        return layout.measureWidth();
    }

    /**
     * Draws a string at the baseline.
     *
     * @param canvas Canvas to draw on.
     * @param x      Horizontal start of the text.
     * @param label  Text to draw.
     */
    protected void drawString(Canvas canvas, float x, String label) {
        StyledNodeBase theme = AppHolder.getTheme();
        int fontSize = (int) (theme.getInt("EXPRESSION_VARIABLE_FONT_SIZE") * getMeasureRatio() * scale);
        String fontFamily = theme.getString("EXPRESSION_MAIN_FAMILY");
        int fontColor = theme.getInteger("EXPRESSION_VARIABLE_FONT_COLOR");

        TextLayout layout = new TextLayout(label, fontFamily, fontFamily, fontFamily, fontSize, fontColor, null, 0);
        // Text is always drawn on this node's own baseline, so layout must have run first.
        layout.draw(canvas, x, baseline);
    }

    /**
     * Returns the distance of the top of the glyphs above the baseline.
     *
     * @return the ascent.
     */
    protected float getAscent() {
        return -paint.ascent();
    }

    /**
     * Returns the distance of the bottom of the glyphs below the baseline.
     *
     * @return the descent.
     */
    protected float getDescent() {
        return +paint.descent();
    }
}
