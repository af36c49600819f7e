/*
 * Runnable that, while holding the shared BaseEditor lock, resets the hint-posted flag on its
 * Actions target and then clears that target's display.
 */
package android.core;

import kotlin.Unit;

public final class ClearTask implements Runnable {
    public final Actions target;
    @Override
    public void run() {
        synchronized (BaseEditor.lockHolder.getLock()) {
            Actions.setHintPosted(target, false);
            target.getDisplay().clear();
            Unit unit = Unit.INSTANCE;
        }
    }

    public ClearTask(Actions function0) {
        this.target = function0;
    }
}
