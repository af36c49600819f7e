/*
 * Callback interface with one method that receives a boolean flag.
 */
package android.core;

public interface FlagListener {
    void onFlagChanged(boolean flag);
}
