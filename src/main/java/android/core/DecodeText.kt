package android.core

/** A lost string decoder (GradientRoundDrawable names it): it hands its input back. */
object DecodeText {
    @JvmStatic
    fun decodeXor(encoded: Any?): String = encoded as String
}
