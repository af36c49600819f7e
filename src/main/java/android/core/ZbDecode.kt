package android.core

/** Decoder of hidden strings; the decoding is lost, so it hands its input back. */
object ZbDecode {
    @JvmStatic
    fun decode(encoded: Any?): String = encoded as String
}
