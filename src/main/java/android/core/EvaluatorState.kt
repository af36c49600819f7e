package android.core

/** The load state of a formula under the name the detail views give it: [LoadState]. */
typealias EvaluatorState = LoadState
