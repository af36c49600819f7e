package android.core;

/**
 * Decoder of hidden strings; the decoding is lost, so it hands its input back.
 */
public final class TextDecoder {
    private TextDecoder() {
    }

    public static String decode(Object encoded) {
        return (String) encoded;
    }
}
