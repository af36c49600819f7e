/*
 * Panel view whose background is drawn entirely by the current theme. It keeps four per-side flags
 * saying which borders to leave out. This class only stores them and exposes them through getters,
 * and it passes itself to the theme's drawPanelBackground.
 */
package lornerix;

import android.content.Context;
import android.graphics.Canvas;

public class BorderedView extends PaddedView {

    private boolean omitLeftBorder;

    private boolean omitTopBorder;

    private boolean omitRightBorder;

    private boolean omitBottomBorder;

    public BorderedView(Context context) {
        super(context);
        setOmitBorders(false, false, false, false);
    }

    /**
     * Clears the will-not-draw flag so the framework calls onDraw; all four omit flags start
     * false.
     */
    private void setOmitBorders(boolean l, boolean t, boolean r, boolean b) {
        this.setWillNotDraw(false);
        this.omitLeftBorder = l;
        this.omitTopBorder = t;
        this.omitRightBorder = r;
        this.omitBottomBorder = b;
    }

    public boolean isOmitLeftBorder() {
        return omitLeftBorder;
    }

    public boolean isOmitTopBorder() {
        return omitTopBorder;
    }

    public boolean isOmitRightBorder() {
        return omitRightBorder;
    }

    public boolean isOmitBottomBorder() {
        return omitBottomBorder;
    }

    public void setOmitLeftBorder(boolean omitLeftBorder) {
        this.omitLeftBorder = omitLeftBorder;
    }

    public void setOmitTopBorder(boolean omitTopBorder) {
        this.omitTopBorder = omitTopBorder;
    }

    public void setOmitRightBorder(boolean omitRightBorder) {
        this.omitRightBorder = omitRightBorder;
    }

    public void setOmitBottomBorder(boolean omitBottomBorder) {
        this.omitBottomBorder = omitBottomBorder;
    }

    /**
     * Does not call super, so the theme's panel background is all that this view draws itself.
     */
    @Override
    public void onDraw(Canvas canvas) {
        StyledNodeBase appNode = AppHolder.getTheme();
        appNode.drawPanelBackground(canvas, this);
    }

}
