package android.core

/**
 * Hidden texts of the dialogs and menus.
 * Its decoder is not among the sources: each method hands its input back.
 */
object TextKeys {
    @JvmStatic
    fun decode(text: String): String = text

    @JvmStatic
    fun decodeXor(text: String): String = text
}
