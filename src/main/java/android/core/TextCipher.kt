package android.core

/** Decoder of hidden strings (the radio groups' labels); the decoding is lost, so it hands its input back. */
object TextCipher {
    @JvmStatic
    fun decode(encoded: String): String = encoded
}
