package android.core

/**
 * The ADVANCED settings ([AppSettings2]) as the calculator screen ([CalculatorView]) names them: the theme it falls
 * back to, the user's own keypad layouts and whether a layout switch is remembered.
 */
object AppSession {
    /** The name of the default theme ([DefaultTheme]), shown when the chosen theme is not there. */
    val defaultLabel: String
        get() = ProviderRegistry.providers.first { it is DefaultTheme }.name

    /** The user's own keypad layouts ([LayoutStore], `AppSettings2.tokens`). */
    fun customLayouts(): LayoutStore = AppSettings2.getInstance().tokens

    /** Whether a keypad layout switch is remembered: as the settings have it now. */
    fun modeOptions(): Boolean = AppSettings2.getInstance().isRemembered()
}
