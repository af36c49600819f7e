package android.core

/** The rich-text markup that captions use ([RichTextLayout]); the picker dialog's captions start their argument lists with [openTag]. */
object TagDefinition {
    @JvmField
    val instance = this

    /** The tag that sets the plain (upright) font again. */
    fun openTag(): String = "<n>"

    /** How a caption's images are set ([RichTextView.createImageView]): the space above and below them. */
    val imageScale = ImageScale()

    /** The image spacing; the rich text keeps no spacing constants of its own, so there is none. */
    class ImageScale {
        val padding: Padding? = Padding(0f, 0f)
    }

    /** Space above and below an image, in dp. */
    class Padding(val top: Float, val bottom: Float)
}
