package android.core

/**
 * A text style ([Token]: font, style, size) under the name the detail themes (BaseTextStyle) give it; its
 * companion decodes the hidden hint and label texts, whose decoding is lost, so it hands its input back.
 */
class HintKeys(text: String, group: Int, weight: Float) : Token(text, group, weight) {
    companion object {
        @JvmStatic
        fun decodeText(text: String): String = text
    }
}
