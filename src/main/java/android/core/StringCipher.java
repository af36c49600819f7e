package android.core;

/**
 * Decoder of hidden strings; the decoding is lost, so it hands its input back.
 */
public final class StringCipher {
    private StringCipher() {
    }

    public static String decode(String encoded) {
        return encoded;
    }
}
