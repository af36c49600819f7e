package android.core

/** The result pages' name for the matrix/derivative job of a [DerivativeOperation]. */
typealias Formula2 = DerivativeMode
