package android.core

/** The rule registry, whose step lookup reads a matched value as a fraction (extractFraction). */
typealias FractionMatcher = RuleRegistry
