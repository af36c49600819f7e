package cz.syredex.utils

/**
 * Decoder of hidden strings; the decoding is lost, so it hands its input back.
 */
object RecognizeImageResult {
    @JvmStatic
    fun decode(encoded: Any): String = encoded as String

    @JvmStatic
    fun decodeString(encoded: Any): String = encoded as String
}
