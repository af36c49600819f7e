package android.core

/** The reference node Formatter2's parser builds for a "#name" token: it is [CellReference]. */
typealias DecimalTerm = CellReference
