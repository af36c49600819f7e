package android.core

/** A decoder of the hidden result keys the value-edit screen reads; its body is not among the sources: it hands its input back. */
object ResultKeyDecoder {
    @JvmStatic
    fun decode(text: Any?): String = text as String
}
