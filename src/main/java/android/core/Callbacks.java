/*
 * Three no-argument hooks for start, finish and cancel; implementers must supply all three.
 */
package android.core;

public interface Callbacks {
    void onStart();
    void onFinish();
    void onCancel();
}
