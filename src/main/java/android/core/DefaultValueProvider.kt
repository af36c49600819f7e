package android.core

internal class DefaultValueProvider {
    val defaultValue: Int
        get() = DarkWidgetTheme.backgroundColor

    constructor()

    /** The Java companion (DarkWidgetTheme.companion) is created as `new DefaultValueProvider(null)`. */
    constructor(marker: Any?)

    /** The dark widget theme's background, as the dark detail theme reads it (`companion.getBackgroundColor()`). */
    val backgroundColor: Int
        get() = defaultValue
}
