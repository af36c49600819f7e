package android.core;

/**
 * Decoder of hidden strings; the decoding is lost, so it hands its input back.
 */
public final class StringCodec {
    private StringCodec() {
    }

    public static String decode(Object encoded) {
        return (String) encoded;
    }

    public static String decodeString(Object encoded) {
        return decode(encoded);
    }
}
