package android.core

/** The colour group of a button ([ButtonRole]) under the name LuxferTheme gives it. */
typealias ColorKind = ButtonRole
