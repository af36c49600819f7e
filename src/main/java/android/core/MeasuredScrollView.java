/*
 * A ScrollView whose onMeasure override only delegates to the superclass, so it measures exactly
 * as a plain ScrollView does.
 */
package android.core;

import android.content.Context;
import android.widget.ScrollView;

public final class MeasuredScrollView extends ScrollView {
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public MeasuredScrollView(Context context) {
        super(context);
    }
}
