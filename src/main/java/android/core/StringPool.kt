package android.core

/**
 * Hidden message keys of the editor.
 * Its decoder is not among the sources: each method hands its input back.
 */
object StringPool {
    @JvmStatic
    fun decode(text: String): String = text

    @JvmStatic
    fun get(text: String): String = text
}
