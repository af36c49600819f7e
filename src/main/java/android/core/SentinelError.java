/*
 * Error subclass with one shared, message-less instance kept in INSTANCE.
 */
package android.core;

public final class SentinelError extends Error {

    public static final SentinelError INSTANCE = new SentinelError();

    public SentinelError() {
        super();
    }

}
