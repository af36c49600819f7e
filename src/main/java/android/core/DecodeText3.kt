package android.core

/** A lost string decoder (GradientRoundDrawable names it): it hands its input back. */
object DecodeText3 {
    @JvmStatic
    fun decode(encoded: Any?): String = encoded as String
}
