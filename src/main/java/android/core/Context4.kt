package android.core

/** Decoder of hidden strings; the decoding is lost, so it hands its input back. */
object Context4 {
    @JvmStatic
    fun unscramble(encoded: Any?): String = encoded as String
}
