package android.core

/** A theme as a text names it ([parse]); ThemeActivity hands one to [ThemePreview]. */
class ThemeDefinition(val name: String) {
    companion object {
        @JvmStatic
        fun parse(text: String): ThemeDefinition = ThemeDefinition(text)
    }
}
