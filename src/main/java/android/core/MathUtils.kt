package android.core

/** Holder of the hidden-string decoder that some math files call; the decoder is lost, so it hands its input back. */
object MathUtils {
    @JvmStatic
    fun decodeString(text: String): String = text
}
