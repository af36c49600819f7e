package lornerix;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Passes a view's touch events to a GestureDetector that reports taps, scrolls and flings to the
 * view's listener.
 */
public class GestureHandler extends GestureDetector {

	public GestureHandler(Context context, GestureDetector.OnGestureListener listener) {
		super(context, listener);
	}

	/** Returns true when the event formed a gesture the listener consumed. */
	public boolean handleTouch(MotionEvent event) {
		return onTouchEvent(event);
	}
}
