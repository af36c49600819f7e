package android.core;

/**
 * Accepts a value for the given index.
 */
public interface ValueAcceptor {
    boolean accept(int index, Object value);
}
