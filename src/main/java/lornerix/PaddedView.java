/*
 * Grid panel whose padding can be given in theme units and is scaled at measure time.
 */
package lornerix;

import android.content.Context;
import android.graphics.Rect;

public class PaddedView extends GridPanel {

    Rect relPadding;

    public PaddedView(Context context) {
        super(context);
    }

    public void setRelPadding(Rect relpadding) {
        this.relPadding = relpadding;
    }

    @Override
    public void onMeasure(int wms, int hms) {
        float ydp = AppHolder.getScaleY();
        // All four sides use the vertical scale: 10 units at scaleY 2 become 20px. Without
        // relPadding the current padding is kept.
        if (relPadding != null) {
            int paddingLeft = (int) (relPadding.left * ydp);
            int paddingTop = (int) (relPadding.top * ydp);
            int paddingRight = (int) (relPadding.right * ydp);
            int paddingBottom = (int) (relPadding.bottom * ydp);
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        // The padding is set before measuring so the measure pass uses it.
        super.onMeasure(wms,hms);
    }

}
