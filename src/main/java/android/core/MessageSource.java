package android.core;

/**
 * Decoder of hidden strings; the decoding is lost, so it hands its input back.
 */
public final class MessageSource {
    private MessageSource() {
    }

    public static String get(Object encoded) {
        return (String) encoded;
    }
}
