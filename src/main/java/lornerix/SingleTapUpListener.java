/*
 * Callback that ScrollableView uses instead of its parent lookup for single taps.
 */
package lornerix;

import android.view.MotionEvent;

public interface SingleTapUpListener
{
	boolean onTap(MotionEvent e);
}
