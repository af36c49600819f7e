package android.core

/** Decoder of hidden strings; the decoding is lost, so it hands its input back. */
object TitleKeys {
    @JvmStatic
    fun xorDecode(encoded: Any?): String = encoded as String
}
