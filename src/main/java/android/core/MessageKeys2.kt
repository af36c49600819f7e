package android.core

/**
 * Hidden message keys.
 * Its decoder is not among the sources: each method hands its input back.
 */
object MessageKeys2 {
    @JvmStatic
    fun decode(text: String): String = text

    @JvmStatic
    fun decodeString(text: String): String = text

    @JvmStatic
    fun key(text: String): String = text

    @JvmStatic
    fun lookup(text: String): String = text
}
