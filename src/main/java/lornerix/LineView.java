/*
 * Thin horizontal rule whose height is lineWidth in dp, filled with a color resource. The defaults
 * are 1 dp and the platform's darker gray.
 */
package lornerix;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class LineView extends View {

    private float lineWidth;

    private int lineColorResource;

    public LineView(Context context) {
        super(context);
        lineWidth = 1;
        lineColorResource = android.R.color.darker_gray;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return this.lineWidth;
    }

    public int getLineColorResource() {
        return this.lineColorResource;
    }

    public void setLineColorResource(int lineColorResource) {
        this.lineColorResource = lineColorResource;
    }

    @Override
    public void onMeasure(int wms, int hms) {
        super.onMeasure(wms,hms);
        float pixelDensity = AppHolder.dpToPx(1.0f);
        int w = wms;
        // Height is lineWidth times the density, truncated: 1 dp at density 2.75 gives 2px. The
        // width is passed through from the incoming spec.
        int h = (int) (this.lineWidth * pixelDensity);
        setMeasuredDimension(w,View.MeasureSpec.makeMeasureSpec(h,View.MeasureSpec.EXACTLY));
    }

    @Override
    public void onDraw(Canvas canvas) {
        AppHolder.getTheme();
        Resources resources = getResources();
        int rc = lineColorResource;
        // The color resource is looked up on every draw, and the whole view rectangle is filled
        // with it.
        int color = resources.getColor(rc);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(0,0,getWidth(),getHeight(),paint);
    }

}
