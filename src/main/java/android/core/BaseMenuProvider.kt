package android.core

/** The base of the keypad layout providers, as its subclasses and part of the callers name it: ViewSettings. */
typealias BaseMenuProvider = ViewSettings
