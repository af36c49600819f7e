package android.core

/** A decoder of hidden texts (ClassicTheme's name and label) whose body is not among the sources: it hands its input back. */
object RawBytes {
    @JvmStatic
    fun decode(text: Any?): String = text as String
}
