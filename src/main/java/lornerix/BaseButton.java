/*
 * Base view for keypad keys that sizes itself from theme dimensions instead of from its content.
 * onMeasure reads width, height and gap values for either the main or the extended key set and
 * scales them by the screen factors. It multiplies the width by the span and turns the gaps into
 * padding, so neighbouring keys sit flush while their drawn faces stay apart. The interior getters
 * give the rectangle inside that padding.
 */
package lornerix;

import android.content.Context;
import android.view.View;
import android.widget.Button;

public class BaseButton extends Button {

    /**
     * When true, the MAIN_* theme keys are used and when false the EXT_* keys; starts false.
     */
    private boolean main;
 
    private float widthRatio;
 
    private int span;
 
    /**
     * Column and row start at 0; they only steer the 1px rounding in onMeasure and do not place
     * the view.
     */
    private int column;
 
    private int row;

    public BaseButton(Context context) {
        super(context);
        initButton();
    }
 
    /**
     * Turns off focus, clicks and the default background; a subclass that needs clicks turns them
     * back on after this runs. Width ratio and span start at 1.
     */
    private void initButton() {
        setFocusable(false);
        setFocusableInTouchMode(false);
        setClickable(false);
        setBackgroundDrawable(null);
        widthRatio = 1f;
        span = 1;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }
 
    public float getWidthRatio() {
        return widthRatio;
    }

    public void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
    }

    public int getSpan() {
        return this.span;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getInteriorLeft() {
        return getPaddingLeft();
    }

    public int getInteriorTop() {
        return getPaddingTop();
    }

    /**
     * Valid only after layout; before it getWidth is 0, so the result is minus the padding.
     */
    public int getInteriorRight() {
        return getWidth() - getPaddingRight();
    }

    public int getInteriorBottom() {
        return getHeight() - getPaddingBottom();
    }

    @Override
    public void onMeasure(int wms, int hms) {

        StyledNodeBase node = AppHolder.getTheme();
        ScreenLayout layout = Settings2.getInstance().getLayout();
        float baseWidth = node.getIntFor(main ? "MAIN_BUTTON_WIDTH" : "EXT_BUTTON_WIDTH", layout);
        float finalWidth = baseWidth * widthRatio; // width * ratio
        float baseHeight = node.getIntFor(main ? "MAIN_BUTTON_HEIGHT" : "EXT_BUTTON_HEIGHT", layout);
        int xGap = node.getIntFor(main ? "MAIN_GAP_X_SIZE" : "EXT_GAP_X_SIZE", layout);
        int yGap = node.getIntFor(main ? "MAIN_GAP_Y_SIZE" : "EXT_GAP_Y_SIZE", layout);
        float pixelDensity = AppHolder.getScaleX();
        float ydp = AppHolder.getScaleY();
        float finalxGap = xGap * pixelDensity;
        float finalyGap = yGap * ydp;

        // w = (w + g) * n
        float ewpx = span * finalxGap + finalWidth * pixelDensity * span;
        // Each spanned cell adds one scaled gap plus the scaled width: width 60, ratio 1, gap 4,
        // scaleX 2 and span 2 give 2*8 + 60*2*2 = 256px.
        int ewx = (int) ewpx;
        float ewd = ewpx - ewx;
        // Adds 1px when column*frac and (column+1)*frac fall in different whole numbers, so the
        // dropped fractions are paid back along a row: at 60.5px, columns 0 to 3 get 60, 61, 60,
        // 61, which is 242 = 4*60.5.
        if ((int) (this.column * ewd) < (int) (ewd * (this.column + 1))) {
            // this will create balanced columns by intermitent addition of 1px to size
            ewx = ewx + 1; // rounding up
        }

        // h = h + g
        float ehpx = baseHeight * ydp + finalyGap;
        // Height is one scaled key height plus one scaled vertical gap; span does not change it.
        int ehx = (int) ehpx;
        float ehd = ehpx - ehx;
        if ((int) (this.row * ehd) < (int) (ehd * (this.row + 1))) {
            // same balancing for rows
            ehx = ehx + 1; // rounding up
        }

        int wm = View.MeasureSpec.makeMeasureSpec(ewx,View.MeasureSpec.EXACTLY);
        int hm = View.MeasureSpec.makeMeasureSpec(ehx,View.MeasureSpec.EXACTLY);
        
        setMeasuredDimension(wm, hm);
        
        // In portrait and landscape the whole vertical gap sits below the key, and other layouts
        // split it between top and bottom. The horizontal gap is always split, with any odd pixel
        // on the right: a gap of 5 gives left 2 and right 3.
        if (layout == ScreenLayout.PORTRAIT || layout == ScreenLayout.LANDSCAPE) {
            setPadding((int) (finalxGap / 2f), 0, (int)finalxGap - (int) (finalxGap / 2f), (int)finalyGap);
        } else {
            setPadding((int) (finalxGap / 2f), (int) (finalyGap / 2f), (int)finalxGap - (int) (finalxGap / 2f), (int)finalyGap - (int) (finalyGap / 2f));
        }

    }

}
