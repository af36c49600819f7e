package android.core

/** The user's own keypad layout as its view ([ResultGridView]) names it: [SettingsImpl]. */
typealias NamedMenuProvider = SettingsImpl

/** The title of the user's layout this provider stands for. */
fun SettingsImpl.getName(): String? = name
