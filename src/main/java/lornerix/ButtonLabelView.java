/*
 * Text label shown with a calculator key, sized and painted by the theme rather than by TextView.
 * Touches go to the owning CalcButton2, so pressing the label acts on the key. The definition is
 * set separately and supplies the command and the style through getCommand and getStyle.
 */
package lornerix;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ButtonLabelView extends TextView {

    private boolean main;

    private CalcButton2 parent;

    public ButtonDefinition definition;

    public ButtonLabelView(Context c, CalcButton2 parent) {
        super(c);
        this.parent = parent;
    }    

    public void setButtonDefinition(ButtonDefinition bd) {
        this.definition = bd;
    }

    /**
     * The definition must be set first, or this throws NullPointerException.
     */
    public Value getCommand() {
        return definition.getType();
    }

    public ButtonStyle getStyle() {
        return definition.getStyle();
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns the parent's result, so the label consumes the event only when the button does.
        return parent.onTouchEvent(event);
    }

    @Override
    public void onMeasure(int wms, int hms) {
        // Width covers one key plus one horizontal gap, using the plain theme values rather than
        // the per-layout ones: width 60, gap 4 and scaleX 2 give 128px. Height is
        // BUTTON_LABEL_HEIGHT times scaleY.
        StyledNodeBase node = AppHolder.getTheme();
        int bw = node.getInt(main ? "MAIN_BUTTON_WIDTH" : "EXT_BUTTON_WIDTH");
        int bh = node.getInt("BUTTON_LABEL_HEIGHT");
        int xgps = node.getInt(main ? "MAIN_GAP_X_SIZE" : "EXT_GAP_X_SIZE");
        float pixelDensity = AppHolder.getScaleX();
        int w = (int) ((bw + xgps) * pixelDensity);
        float ydp = AppHolder.getScaleY();
        int h = (int) (ydp * bh);
        int wm = View.MeasureSpec.makeMeasureSpec(w,View.MeasureSpec.EXACTLY);
        int hm = View.MeasureSpec.makeMeasureSpec(h,View.MeasureSpec.EXACTLY);
        
        setMeasuredDimension(wm, hm);
    }

    @Override
    public void onDraw(Canvas canvas) {
        StyledNodeBase node = AppHolder.getTheme();
        node.drawButtonLabel(canvas, this);
    }

}
