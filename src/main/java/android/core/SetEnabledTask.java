/*
 * Runnable that, while holding the BaseEditor lock, resets the update-posted flag on its Actions
 * target and then applies its stored enabled value to the target's display.
 */
package android.core;

import kotlin.Unit;

public final class SetEnabledTask implements Runnable {
    public final Actions target;

    /**
     * Set once at construction, so each task applies the value chosen when it was created, even if
     * it runs later.
     */
    public final boolean enabled;

    @Override
    public void run() {
        synchronized (BaseEditor.lockHolder.getLock()) {
            Actions.setUpdatePosted(target, false);
            target.getDisplay().setEnabled(enabled);
            Unit unit = Unit.INSTANCE;
        }
    }

    public SetEnabledTask(Actions function0, boolean z) {
        this.target = function0;
        this.enabled = z;
    }
}
