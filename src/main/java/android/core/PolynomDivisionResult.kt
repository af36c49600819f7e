package android.core

/**
 * Result of a polynomial division `dividend = quotient * divisor + remainder`.
 */
data class PolynomDivisionResult(
    val quotient: Node,
    val remainder: Node)
