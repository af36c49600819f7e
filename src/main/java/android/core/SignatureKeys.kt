package android.core

/** Decoder of the rule tables' hidden pattern texts; it hands its input back. */
object SignatureKeys {
    @JvmStatic
    fun decode(text: Any?): String = text as String

    @JvmStatic
    fun decodeText(text: Any?): String = text as String
}
