package android.core

/** A decoder of hidden texts whose body is not among the sources: it hands its input back. */
object OverlayKeys {
    @JvmStatic
    fun decode(text: String): String = text
}
