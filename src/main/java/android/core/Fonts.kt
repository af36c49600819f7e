package android.core

/**
 * A decoder of the hidden strings (dialog titles, notes, match keys). The decoding table is not
 * in the sources: each call hands its input back.
 */
object Fonts {
    @JvmStatic
    fun decode(s: String): String = s

    @JvmStatic
    fun decodeString(s: String): String = s

    @JvmStatic
    fun keyOf(s: String): String = s
}
