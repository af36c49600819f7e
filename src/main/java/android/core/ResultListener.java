/*
 * Single-method listener; implementers receive a Callback through onResult.
 */
package android.core;

public interface ResultListener {
    public void onResult(Callback callback);
}
