/*
 * Abstract contract for an object that reports an enabled flag and can be told to refresh itself.
 */
package android.core;

public abstract class AbstractToggle {
    public abstract boolean isEnabled();
    public abstract void refresh();
}
