package android.core

/** The rich-text markup that captions use ([RichTextLayout]); the picker dialog's captions start their argument lists with [openTag]. */
object TagDefinition {
    @JvmField
    val instance = this

    /** The tag that sets the plain (upright) font again. */
    fun openTag(): String = "<n>"
}
