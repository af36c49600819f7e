package android.core

/**
 * A decoder of the expression line's hidden strings (its upgrade label, the names it looks up).
 * Its decoding table is not in the sources: each call hands its input back.
 */
object MenuItem {
    @JvmStatic
    fun decodeText(s: String): String = s
}
