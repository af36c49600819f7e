package android.core

/** Decoder of hidden strings; the decoding is lost, so it hands its input back. */
object MessageKeys {
    @JvmStatic
    fun decodeString(encoded: Any?): String = encoded as String
}
