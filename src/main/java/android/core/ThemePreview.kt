package android.core

/** Holds the theme definition the theme screen (ThemeActivity) previews. */
object ThemePreview {
    @JvmStatic
    var preview: ThemeDefinition? = null
}
