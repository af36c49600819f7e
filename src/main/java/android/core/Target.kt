package android.core

/** A decoder of hidden texts whose body is not among the sources: it hands its input back. */
object Target {
    @JvmStatic
    fun decodeString(text: Any?): String = text as String
}
