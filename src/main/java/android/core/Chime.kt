package android.core

/** A decoder of hidden texts (ClassicTheme's tag) whose body is not among the sources: it hands its input back. */
object Chime {
    @JvmStatic
    fun decode(text: Any?): String = text as String
}
