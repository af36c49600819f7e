/*
 * Touch hook that gives haptic feedback when a finger goes down and redraws the key on every
 * event.
 */
package lornerix;

import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {

    final CalcButton2 button;

    TouchListener(CalcButton2 parent) {
        this.button = parent;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            button.hapticFeedback();
        }
        button.invalidate();
        // Always false, so the button's own press, click and long-click handling still runs.
        return handled;
    }

}
