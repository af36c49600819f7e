package android.core

/**
 * Hidden report and dialog texts.
 * Its decoder is not among the sources: each method hands its input back.
 */
object TextCodecC {
    @JvmStatic
    fun decode(text: String): String = text
}
