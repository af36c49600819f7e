package android.core

/** The screen part ([ColorScheme]) under the name most views give it. */
typealias Theme = ColorScheme
