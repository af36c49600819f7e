package android.core;

import android.view.MotionEvent;

/**
 * Listener interface for touch events.
 */
public interface TouchListener {
    void onTouch(MotionEvent event);
}
