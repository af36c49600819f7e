package android.core

/** The equation solver under the name the inequality solver and the result pages use. */
typealias ConstantTerms = CacheSolver
