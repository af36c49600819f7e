package android.core

/** Decoder of the rule registry's hidden pattern texts; it hands its input back. */
object RuleStepKeys {
    @JvmStatic
    fun newInstance(text: Any?): String = text as String
}
