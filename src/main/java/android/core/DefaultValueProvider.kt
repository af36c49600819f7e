package android.core

internal class DefaultValueProvider {
    val defaultValue: Int
        get() = DarkWidgetTheme.backgroundColor
}
