/*
 * Holds assertion helpers that all end by throwing AppRuntimeException: with a caller message,
 * with a decoded default message, or with none.
 */
package android.core;

public final class Assert {
    public static final Assert INSTANCE = new Assert();

    /**
     * The message is an already built String. It is used only when condition is false.
     */
    public final void check(boolean condition, String lazyMessage) {
        if (condition) {
            return;
        }
        fail(lazyMessage);
    }

    public final void fail(String message) {
        throw new AppRuntimeException(message);
    }

    public final void raise() {
        throw new AppRuntimeException();
    }

    public final void failWithDefaultMessage() {
        throw new AppRuntimeException(TextDecoder.decode(""));
    }

    /**
     * Same test as check, but the exception carries no message.
     */
    public final void require(boolean condition) {
        if (!condition) {
            throw new AppRuntimeException();
        }
    }
}
