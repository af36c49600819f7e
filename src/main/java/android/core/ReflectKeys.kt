package android.core

/**
 * Hidden keys of system services and assertion messages.
 * Its decoder is not among the sources: each method hands its input back.
 */
object ReflectKeys {
    @JvmStatic
    fun decode(text: String): String = text

    @JvmStatic
    fun decodeString(text: String): String = text

    @JvmStatic
    fun key(text: String): String = text

    @JvmStatic
    fun keyFor(text: String): String = text
}
