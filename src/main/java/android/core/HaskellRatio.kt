package android.core

/** A polynomial coefficient in the numeric root search: FactorInfo holds lists of them as doubles. */
typealias HaskellRatio = Double
