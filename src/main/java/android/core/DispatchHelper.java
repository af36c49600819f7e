/*
 * Forwards to self.attach. If bit 2 of flags is set, includeSelf is forced to false, and a
 * non-null last argument is rejected with UnsupportedOperationException.
 */
package android.core;

public abstract class DispatchHelper {
    public static void attach(
            ChildNode self,
            ResultListener listener,
            boolean includeSelf,
            int flags,
            Object _ignored
    ) {
        if (_ignored != null) {
            throw new UnsupportedOperationException(
                    MessageKeys2.decode("")
            );
        }

        if ((flags & 2) != 0) {
            includeSelf = false;
        }

        self.attach(listener, includeSelf);
    }
}
