package android.core

/** Decoder of the hidden hint and label texts; the decoding is lost, so it hands its input back. */
object HintKeys {
    @JvmStatic
    fun decodeText(text: String): String = text
}
