package android.core

/** The screen part ([ColorScheme]) under the name the charts give it. */
typealias StyleKey = ColorScheme
