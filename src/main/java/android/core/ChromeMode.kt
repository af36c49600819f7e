package android.core

/** The colour group of a button ([ButtonRole]) under the name the window chrome code gives it. */
typealias ChromeMode = ButtonRole
