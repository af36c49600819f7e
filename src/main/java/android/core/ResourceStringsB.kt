package android.core

/**
 * Hidden resource texts.
 * Its decoder is not among the sources: each method hands its input back.
 */
object ResourceStringsB {
    @JvmStatic
    fun decode(text: String): String = text

    @JvmStatic
    fun decodeString(text: String): String = text

    @JvmStatic
    fun lookup(text: String): String = text

    @JvmStatic
    fun xorDecode(text: String): String = text
}
