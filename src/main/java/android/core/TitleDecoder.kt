package android.core

/** A decoder of hidden screen titles (the variable-edit screen's) whose body is not among the sources: it hands its input back. */
object TitleDecoder {
    @JvmStatic
    fun decode(text: Any?): String = text as String
}
