/*
 * Runnable that passes its stored History, together with Callback.DEFAULT, to
 * History.applyCallback.
 */
package android.core;

public final class ProcessorRunnable implements Runnable {

    public final History text;

    public ProcessorRunnable(History text) {
        this.text = text;
    }

    @Override
    public void run() {
        History.applyCallback(text, Callback.DEFAULT);
    }
}
