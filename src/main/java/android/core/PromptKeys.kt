package android.core

/**
 * Hidden prompt keys.
 * Its decoder is not among the sources: each method hands its input back.
 */
object PromptKeys {
    @JvmStatic
    fun decode(text: String): String = text

    @JvmStatic
    fun decodeText(text: String): String = text

    @JvmStatic
    fun key(text: String): String = text
}
