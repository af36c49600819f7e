package android.core

/** The values a rule pattern bound (see Environment). */
typealias MatchBindings = Environment
