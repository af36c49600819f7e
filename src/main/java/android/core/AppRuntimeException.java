/*
 * Unchecked exception that may carry a message or none, so callers need not declare it.
 */
package android.core;

public final class AppRuntimeException extends RuntimeException {
    public static final EmptyHolder6 Companion = new EmptyHolder6(null);

    public AppRuntimeException() {
        // No detail constructor.
    }

    public AppRuntimeException(String message) {
        super(message);
    }
}
