package android.core

/** Holder of a decoder of hidden texts. */
object Scope {
    // The decoder's scheme is lost: hands its input back.
    @JvmStatic
    fun decodeXor(value: Any?): String = value as String
}
