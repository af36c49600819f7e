package android.core

/** The keypad layout (built-in, or CUSTOM named by the settings' ident) under the name the editor and the view use. */
typealias InputMode = CalcMode
