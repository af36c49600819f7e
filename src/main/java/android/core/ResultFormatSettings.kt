package android.core

/**
 * The result-format dialog as its OK button reaches it (ResultFormatDialog$1$1): the button applies the format
 * the dialog's choices set.
 */
interface ResultFormatSettings {
    fun apply()

    companion object {
        @JvmStatic
        fun apply(settings: ResultFormatSettings) = settings.apply()
    }
}
