/*
 * Single-method callback that takes a MotionEvent and returns a boolean.
 */
package android.core;

import android.view.MotionEvent;

public interface TouchListener4 {
    boolean onTouch(MotionEvent motionEvent);
}
