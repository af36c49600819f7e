/*
 * A final ScrollView subclass whose onMeasure override only delegates to ScrollView, so it
 * measures exactly like it.
 */
package android.core;

import android.content.Context;
import android.widget.ScrollView;

public final class MeasuredScrollView2 extends ScrollView {
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public MeasuredScrollView2(Context context) {
		super(context);
	}
}
