package android.core

/** The editor ([BaseEditor]) as the expression line casts its listener to anchor the caret. */
typealias EventListenerK = BaseEditor
