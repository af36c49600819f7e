package android.core

/** The number format settings under the name the parsers and editors use (applyDefaults, precision, the evaluator). */
typealias Labels2 = NumberFormatSettings
