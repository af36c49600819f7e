/*
 * Runnable that resets one Host for a given Callback.
 */
package android.core;

public final class ResetTask implements Runnable {
    public final Host owner;
    public final Callback callback;

    @Override
    public void run() {
        Object object = BaseEditor.shared.getLock();
        // Clearing the redraw flag and applying the display mode both happen under
        // BaseEditor.shared's lock, so other holders of that lock never see one step without the
        // other.
        synchronized (object) {
            Host.setRedrawFlag(owner, false);
            Host.applyDisplayModeFor(owner, callback);
        }
    }

    public ResetTask(Host owner, Callback callback) {

        this.owner = owner;
        this.callback = callback;
    }
}
