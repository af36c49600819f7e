package android.core

/** The user's own keypad layout as the layout editor names it: [SettingsImpl]. */
typealias KeypadSettings = SettingsImpl
