/*
 * Holds a Context and a shared ViewFactory. Start and stop do nothing, and both capability checks
 * always return true.
 */
package android.core;

import android.content.Context;

public final class LifecycleHelper {
    public final Context context;

    public static final ViewFactory companion = new ViewFactory();

    public LifecycleHelper(Context context) {
        this.context = context;
    }

    public void start() {
    }

    public void stop() {
    }

    public boolean isStartable() {
        return true;
    }

    public boolean isStoppable() {
        return true;
    }

}
