package android.core;

import android.view.MotionEvent;

/** Launches the owner's value edit on touch and consumes the event. */
public final class TouchListener3 implements TouchListener4 {
    public final ConversionFragment owner;

    @Override
    public boolean onTouch(MotionEvent motionEvent) {
        ConversionFragment.launchValueEdit(owner);
        return true;
    }

    public TouchListener3(ConversionFragment transferService) {
        this.owner = transferService;
    }
}
