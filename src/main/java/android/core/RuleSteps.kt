package android.core

/** Decoder of the rule registry's hidden result texts; it hands its input back. */
object RuleSteps {
    @JvmStatic
    fun newInstance(text: Any?): String = text as String
}
