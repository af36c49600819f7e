/*
 * Text view that keeps its own copy of the text, upper-cased outside tags, and leaves sizing and
 * painting to the theme.
 */
package lornerix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;
import android.widget.TextView;

public class DisplayView extends TextView {
    
    private String text;

    public DisplayView(Context context) {
        super(context);
    }

    /**
     * Overloads TextView.setText for String arguments; the value is stored only here, and null
     * stays null.
     */
    public void setText(String newText) {
        this.text = newText != null ? TextLayout.uppercaseOutsideTags(newText) : null;        
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void onMeasure(int wms, int hms) {
        // Size comes from the theme's point for this view; the parent's measure specs are ignored.
        StyledNodeBase node = AppHolder.getTheme();
        PointF size = node.getGroupTitleAnchor(DisplayView.this);
        int w = (int)size.x;
        int h = (int)size.y;
        int wm = View.MeasureSpec.makeMeasureSpec(w,View.MeasureSpec.EXACTLY);
        int hm = View.MeasureSpec.makeMeasureSpec(h,View.MeasureSpec.EXACTLY);
        setMeasuredDimension(wm, hm);
    }

    @Override
    public void onDraw(Canvas canvas) {
        StyledNodeBase app = AppHolder.getTheme();
        app.drawButtonGroup(canvas, DisplayView.this);
    }

}
