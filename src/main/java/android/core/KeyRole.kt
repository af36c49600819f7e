package android.core

/** A key's colour role (what the themes look its colours up by). */
typealias KeyRole = ButtonRole
