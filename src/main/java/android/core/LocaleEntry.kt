package android.core

/** A keypad layout (title, texts, its key rows), as the presets and settings name it: ScreenState. */
typealias LocaleEntry = ScreenState
